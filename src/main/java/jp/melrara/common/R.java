package jp.melrara.common;

public final class R {
    public static final class anim {
        public static final int motiondown=0x7f040000;
        public static final int motionup=0x7f040001;
    }
    public static final class array {
        public static final int entries_list_filtertype=0x7f070002;
        public static final int entries_list_orientation=0x7f070000;
        public static final int entryvalues_list_filtertype=0x7f070003;
        public static final int entryvalues_list_orientation=0x7f070001;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int back=0x7f020000;
        public static final int check32=0x7f020001;
        public static final int filelist_aac=0x7f020002;
        public static final int filelist_avi=0x7f020003;
        public static final int filelist_bmp=0x7f020004;
        public static final int filelist_cd=0x7f020005;
        public static final int filelist_folder=0x7f020006;
        public static final int filelist_image=0x7f020007;
        public static final int filelist_movie=0x7f020008;
        public static final int filelist_other=0x7f020009;
        public static final int filelist_rar=0x7f02000a;
        public static final int filelist_rtf=0x7f02000b;
        public static final int filelist_text=0x7f02000c;
        public static final int filelist_tif=0x7f02000d;
        public static final int filelist_xml=0x7f02000e;
        public static final int filelist_zip=0x7f02000f;
        public static final int folder=0x7f020010;
        public static final int folder32=0x7f020011;
        public static final int ic_menu_more=0x7f020012;
        public static final int icon=0x7f020013;
        public static final int linedpaper32=0x7f020014;
        public static final int nowloading=0x7f020015;
        public static final int star32=0x7f020016;
        public static final int stop32=0x7f020017;
        public static final int tag_pink=0x7f020018;
    }
    public static final class id {
        public static final int DialogButton=0x7f080012;
        public static final int FileListCurrentPath_TextView=0x7f08000e;
        public static final int FileList_ListView=0x7f080010;
        public static final int FileNameText=0x7f080013;
        public static final int FileSelectListOK_Button=0x7f080011;
        public static final int autoCompleteTextView1=0x7f080003;
        public static final int editTitle=0x7f080005;
        public static final int imageView1=0x7f08000c;
        public static final int imgFileListFolder=0x7f08000a;
        public static final int imgFolder=0x7f080007;
        public static final int linearLayout1=0x7f080015;
        public static final int list=0x7f080000;
        public static final int overLayView1=0x7f080018;
        public static final int progressBar1=0x7f08000f;
        public static final int relativeLayout1=0x7f080006;
        public static final int root=0x7f080001;
        public static final int seekBar1=0x7f080016;
        public static final int textView1=0x7f080002;
        public static final int textView2=0x7f080004;
        public static final int touchImageView1=0x7f080014;
        public static final int txtFile=0x7f080009;
        public static final int txtFileListName=0x7f08000b;
        public static final int txtFileListTitle=0x7f08000d;
        public static final int txtLoading=0x7f080017;
        public static final int txtTitle=0x7f080008;
    }
    public static final class layout {
        public static final int bookmark=0x7f030000;
        public static final int bookmark_mark=0x7f030001;
        public static final int entry=0x7f030002;
        public static final int file_list_row=0x7f030003;
        public static final int file_list_title=0x7f030004;
        public static final int file_list_view=0x7f030005;
        public static final int file_list_view_dir=0x7f030006;
        public static final int filedialog=0x7f030007;
        public static final int main=0x7f030008;
        public static final int scrollview=0x7f030009;
    }
    public static final class string {
        public static final int Bookmark=0x7f060012;
        public static final int CantReadImage=0x7f06000a;
        public static final int Close=0x7f060005;
        public static final int Delete=0x7f060015;
        public static final int Detail=0x7f060010;
        public static final int Empty=0x7f060006;
        public static final int Finish=0x7f060009;
        public static final int Folder=0x7f060013;
        public static final int LastPage=0x7f06001d;
        public static final int MarkBookmark=0x7f060011;
        public static final int Menu=0x7f06000d;
        public static final int NameButton=0x7f060007;
        public static final int NoSDCard=0x7f060004;
        public static final int NowLoading=0x7f060016;
        public static final int Open=0x7f060008;
        public static final int Preference=0x7f06000c;
        public static final int Rar_Extract=0x7f060019;
        public static final int Screen_Fix=0x7f06000b;
        public static final int Title=0x7f060014;
        public static final int Zip_Extract=0x7f060018;
        public static final int app_name=0x7f060001;
        public static final int comm=0x7f060026;
        public static final int comm_summary=0x7f060025;
        public static final int error_message=0x7f060024;
        public static final int file_list_empty=0x7f060003;
        public static final int file_list_select_here=0x7f060002;
        public static final int filterType=0x7f060020;
        public static final int filtersummary=0x7f060021;
        public static final int fullscreen=0x7f06001b;
        public static final int hello=0x7f060000;
        public static final int inertial=0x7f06001e;
        public static final int isCorrect=0x7f06001f;
        public static final int orientation=0x7f06001a;
        public static final int page10prev=0x7f06000f;
        public static final int page10skip=0x7f06000e;
        public static final int readsize=0x7f060022;
        public static final int readsizesummary=0x7f060023;
        public static final int select_comic=0x7f060017;
        public static final int setpassword=0x7f06001c;
    }
    public static final class xml {
        public static final int preference=0x7f050000;
    }
}
