package be.talrizo.rapp.youtube;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int black=0x7f050002;
        public static final int gray=0x7f050000;
        public static final int white=0x7f050001;
    }
    public static final class drawable {
        public static final int file=0x7f020000;
        public static final int folder=0x7f020001;
        public static final int ic_launcher=0x7f020002;
        public static final int ic_paypal=0x7f020003;
        public static final int icon=0x7f020004;
    }
    public static final class id {
        public static final int baseRLinearLayout=0x7f07000d;
        public static final int btnCancel=0x7f070019;
        public static final int btnCheckPayment=0x7f070018;
        public static final int btnRegister=0x7f070017;
        public static final int fdButtonCancel=0x7f070008;
        public static final int fdButtonCreate=0x7f070009;
        public static final int fdButtonNew=0x7f070003;
        public static final int fdButtonSelect=0x7f070004;
        public static final int fdEditTextFile=0x7f070007;
        public static final int fdLinearLayoutCreate=0x7f070005;
        public static final int fdLinearLayoutList=0x7f070001;
        public static final int fdLinearLayoutSelect=0x7f070002;
        public static final int fdrowimage=0x7f07000b;
        public static final int fdrowtext=0x7f07000c;
        public static final int imgRegister=0x7f070016;
        public static final int layButttons=0x7f070015;
        public static final int mnuDownloadLastVideo=0x7f07001a;
        public static final int mnuOpenVideo=0x7f07001b;
        public static final int mnuQuit=0x7f07001d;
        public static final int mnuRefresh=0x7f07001c;
        public static final int mnuRegisterApp=0x7f07001e;
        public static final int path=0x7f07000a;
        public static final int progressBar1=0x7f070011;
        public static final int progressBarVideo=0x7f07000f;
        public static final int relativeLayout01=0x7f070000;
        public static final int textView1=0x7f070013;
        public static final int textViewFilename=0x7f070006;
        public static final int txtBanner1=0x7f07000e;
        public static final int txtInfo=0x7f070012;
        public static final int txtUserID=0x7f070014;
        public static final int videoView1=0x7f070010;
    }
    public static final class layout {
        public static final int file_dialog_main=0x7f030000;
        public static final int file_dialog_row=0x7f030001;
        public static final int main=0x7f030002;
        public static final int progress=0x7f030003;
        public static final int register=0x7f030004;
    }
    public static final class menu {
        public static final int menu=0x7f060000;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
        public static final int banner=0x7f040002;
        public static final int cancel=0x7f040009;
        public static final int cant_read_folder=0x7f040005;
        public static final int create=0x7f04000a;
        public static final int file_name=0x7f040008;
        public static final int homepage=0x7f040001;
        public static final int location=0x7f040004;
        public static final int nnew=0x7f040006;
        public static final int no_data=0x7f04000b;
        public static final int select=0x7f040007;
        public static final int showZoom=0x7f040003;
    }
}
