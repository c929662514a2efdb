package br.com.ralrorix.android.filechooser;

public final class R {
    public static final class drawable {
        public static final int android32=0x7f020001;
        public static final int back32=0x7f020002;
        public static final int doc=0x7f02001f;
        public static final int folder=0x7f020020;
        public static final int folder_icon=0x7f020021;
        public static final int gif32=0x7f020022;
        public static final int jpg32=0x7f02003a;
        public static final int pdf=0x7f02003c;
        public static final int png32=0x7f02003d;
        public static final int ppt=0x7f020040;
        public static final int rtf32=0x7f020041;
        public static final int txt32=0x7f020044;
        public static final int whitepage32=0x7f020045;
        public static final int xls=0x7f020046;
        public static final int zip32=0x7f020047;
    }
    public static final class id {
        public static final int TextView01=0x7f0c0049;
        public static final int TextView02=0x7f0c004a;
        public static final int img1=0x7f0c0048;
    }
    public static final class layout {
        public static final int file_view=0x7f030006;
    }
    public static final class string {
        public static final int app_name=0x7f050001;
        public static final int currentDir=0x7f050005;
        public static final int fileSize=0x7f050004;
        public static final int folder=0x7f050002;
        public static final int hello=0x7f050000;
        public static final int parentDirectory=0x7f050003;
    }
}
