package com.epson.mobilephone.util.imageselect;

public final class R {
    private R() {
    }

    public static final class id {
        public static final int action_go_preview;
        public static final int action_select;
        public static final int action_thumbnail_type_select;
        public static final int action_zoom;
        public static final int btn_update_permission;
        public static final int container;
        public static final int foot_navigation = 2131296708;
        public static final int image_selector;
        public static final int image_selector_tab;
        public static final int imgsel_alertTitle = 2131296801;
        public static final int imgsel_border_line;
        public static final int imgsel_checkIcon;
        public static final int imgsel_container_item;
        public static final int imgsel_folderNameText;
        public static final int imgsel_gridView;
        public static final int imgsel_icon = 2131296807;
        public static final int imgsel_imageLoadProgressBar;
        public static final int imgsel_imageThumbnail;
        public static final int imgsel_imageView;
        public static final int imgsel_imageVolumeText;
        public static final int imgsel_linearLayout;
        public static final int imgsel_login_button = 2131297445;
        public static final int imgsel_login_item = 2131297446;
        public static final int imgsel_login_webView = 2131297447;
        public static final int imgsel_logout_button = 2131297448;
        public static final int imgsel_myToggle;
        public static final int imgsel_myToggleText;
        public static final int imgsel_pager;
        public static final int imgsel_photolibraryButton;
        public static final int imgsel_progress_bar = 2131296817;
        public static final int imgsel_progress_bar_layout = 2131296818;
        public static final int imgsel_selectButton;
        public static final int imgsel_textView = 2131296820;
        public static final int imgsel_titleDivider = 2131296821;
        public static final int imgsel_titleDividerTop = 2131296822;
        public static final int imgsel_title_template = 2131296823;
        public static final int imgsel_topPanel = 2131296824;
        public static final int myToggleImage;
        public static final int navigation_bar = 2131297022;
        public static final int navigation_bar_imgsel;
        public static final int navigation_bar_imgsel_ex = 2131297025;
        public static final int progress_bar = 2131297215;
        public static final int temp_image_pager;

        static {
            navigation_bar_imgsel = 2131297024;
            temp_image_pager = 2131297444;
            action_zoom = 2131296338;
            action_thumbnail_type_select = 2131296337;
            action_select = 2131296335;
            action_go_preview = 2131296324;
            image_selector = 2131296799;
            image_selector_tab = 2131296800;
            imgsel_border_line = 2131296802;
            imgsel_linearLayout = 2131296812;
            imgsel_photolibraryButton = 2131296816;
            imgsel_gridView = 2131296806;
            imgsel_imageThumbnail = 2131296809;
            imgsel_checkIcon = 2131296803;
            imgsel_container_item = 2131296804;
            imgsel_folderNameText = 2131296805;
            imgsel_imageVolumeText = 2131296811;
            imgsel_pager = 2131296815;
            imgsel_imageLoadProgressBar = 2131296808;
            imgsel_imageView = 2131296810;
            imgsel_selectButton = 2131296819;
            imgsel_myToggle = 2131296813;
            imgsel_myToggleText = 2131296814;
            myToggleImage = 2131297020;
            btn_update_permission = 2131296428;
            container = 2131296542;
        }

        private id() {
        }
    }

    public static final class drawable {
        public static final int bg_navigationbar = 2131230849;
        public static final int buton_text_execute = 2131230886;
        public static final int check_selected;
        public static final int check_selected_blue;
        public static final int check_unselected = 2131230946;
        public static final int check_unselected_blue = 2131230947;
        public static final int ic_action_back_brown = 2131231064;
        public static final int ic_action_warning = 2131231065;
        public static final int image_photolibrary;
        public static final int imgsel_multi_checkbox;
        public static final int imgsel_multi_checkbox_blue;
        public static final int imgsel_pager_sel_button_multi_back;
        public static final int imgsel_pager_sel_button_multi_back_akako;
        public static final int imgsel_pager_sel_button_multi_back_blue;
        public static final int imgsel_pager_sel_button_multi_back_orange;
        public static final int select_picture;

        static {
            check_selected = 2131230944;
            check_selected_blue = 2131230945;
            image_photolibrary = 2131231154;
            select_picture = 2131231322;
            imgsel_multi_checkbox = 2131231157;
            imgsel_multi_checkbox_blue = 2131231158;
            imgsel_pager_sel_button_multi_back = 2131231159;
            imgsel_pager_sel_button_multi_back_akako = 2131231160;
            imgsel_pager_sel_button_multi_back_blue = 2131231161;
            imgsel_pager_sel_button_multi_back_orange = 2131231162;
        }

        private drawable() {
        }
    }

    public static final class layout {
        public static final int activity_image_selector;
        public static final int activity_image_selector_setting_image_permission;
        public static final int activity_temp_image_pager;
        public static final int alert_dialog_title = 2131492924;
        public static final int fragment_image_grid;
        public static final int fragment_image_list;
        public static final int fragment_image_view_multi;
        public static final int fragment_image_view_single;
        public static final int fragment_instagram_image_list = 2131493192;
        public static final int fragment_instagram_login = 2131493193;
        public static final int fragment_photolibrary_image_grid;
        public static final int grid_item_imgsel;
        public static final int listitem_image_folder;
        public static final int logout_button_layout = 2131493194;
        public static final int navigationbar = 2131493109;
        public static final int navigationbar_imgsel = 2131493110;
        public static final int progress_bar_layout;
        public static final int viewpager_item;

        static {
            progress_bar_layout = 2131493165;
            activity_image_selector = 2131492896;
            activity_temp_image_pager = 2131492915;
            fragment_image_grid = 2131493009;
            fragment_image_view_multi = 2131493011;
            fragment_image_view_single = 2131493012;
            grid_item_imgsel = 2131493018;
            listitem_image_folder = 2131493051;
            viewpager_item = 2131493191;
            fragment_image_list = 2131493010;
            fragment_photolibrary_image_grid = 2131493014;
            activity_image_selector_setting_image_permission = 2131492897;
        }

        private layout() {
        }
    }

    public static final class string {
        public static final int FunctionName_iPrint_Photo;
        public static final int app_name = 2131886905;
        public static final int copy_from_photo_library = 2131886963;
        public static final int copy_photos_from_photo_library_and_use = 2131886964;
        public static final int file_size_notsupport = 2131887013;
        public static final int imgsel_view_pager_toggle_off;
        public static final int imgsel_view_pager_toggle_on;
        public static final int imgsel_view_pager_toggle_photo_copy;
        public static final int instagram_accesstoken_expired = 2131887468;
        public static final int instagram_error_access_error = 2131887469;
        public static final int instagram_error_network_offline = 2131887470;
        public static final int instagram_item_likes = 2131887471;
        public static final int instagram_item_you = 2131887472;
        public static final int max_image;
        public static final int memcard_file_num_format;
        public static final int ok;
        public static final int permission_dialog_message_bottom;
        public static final int permission_dialog_message_prompt_setting;
        public static final int permission_dialog_message_storage;
        public static final int permission_dialog_message_top;
        public static final int permission_dialog_title;
        public static final int permission_function_storage;
        public static final int permission_media_user_selected = 2131887179;
        public static final int photo_library_is_not_installed;
        public static final int photo_select_mode = 2131887183;
        public static final int photo_selected;
        public static final int photo_zoom_mode = 2131887185;
        public static final int str_cancel;
        public static final int str_lbl_title_scan = 2131887317;
        public static final int str_next = 2131887336;
        public static final int str_no_photo;
        public static final int str_no_sdcard;
        public static final int str_ok;
        public static final int str_settings = 2131887421;
        public static final int str_use_mediastorage_thumbnail;
        public static final int str_use_mediastorage_thumbnail_short = 2131887441;
        public static final int tab_item_album;
        public static final int tab_item_instagram = 2131887473;
        public static final int unknow_error_title;

        static {
            str_cancel = 2131887237;
            str_ok = 2131887354;
            max_image = 2131887073;
            str_no_photo = 2131887339;
            str_no_sdcard = 2131887341;
            imgsel_view_pager_toggle_on = 2131887026;
            imgsel_view_pager_toggle_off = 2131887025;
            unknow_error_title = 2131887467;
            str_use_mediastorage_thumbnail = 2131887440;
            tab_item_album = 2131887448;
            permission_dialog_title = 2131887177;
            permission_dialog_message_top = 2131887176;
            permission_dialog_message_prompt_setting = 2131887174;
            permission_dialog_message_storage = 2131887175;
            permission_dialog_message_bottom = 2131887173;
            permission_function_storage = 2131887178;
            photo_library_is_not_installed = 2131887182;
            ok = 2131887147;
            FunctionName_iPrint_Photo = 2131886762;
            imgsel_view_pager_toggle_photo_copy = 2131887027;
            memcard_file_num_format = 2131887074;
            photo_selected = 2131887184;
        }

        private string() {
        }
    }

    public static final class dimen {
        public static final int image_selector_grid_thumbnail_size;
        public static final int image_selector_grid_thumbnail_spacing;
        public static final int image_selector_list_size = 2131165369;
        public static final int imgsel_grid_sel_icon_size = 2131165370;

        static {
            image_selector_grid_thumbnail_size = 2131165367;
            image_selector_grid_thumbnail_spacing = 2131165368;
        }

        private dimen() {
        }
    }

    public static final class color {
        public static final int all_black = 2131099675;
        public static final int all_white;
        public static final int app_key_color;
        public static final int app_key_color_akako;
        public static final int app_key_color_base;
        public static final int app_key_color_blue;
        public static final int app_key_color_orange;
        public static final int clean;
        public static final int colorAccent = 2131099715;
        public static final int colorPrimaryDark;
        public static final int epson_blue = 2131099778;
        public static final int gray = 2131099814;
        public static final int list_background = 2131099834;
        public static final int photolibrary_key_color;

        static {
            app_key_color_base = 2131099684;
            app_key_color = 2131099682;
            app_key_color_akako = 2131099683;
            app_key_color_orange = 2131099686;
            app_key_color_blue = 2131099685;
            all_white = 2131099679;
            clean = 2131099713;
            photolibrary_key_color = 2131100504;
            colorPrimaryDark = 2131099716;
        }

        private color() {
        }
    }

    public static final class menu {
        public static final int menu_image_selector;
        public static final int menu_image_view_pager;

        static {
            menu_image_selector = 2131623941;
            menu_image_view_pager = 2131623942;
        }

        private menu() {
        }
    }

    public static final class style {
        public static final int AppTheme = 2131951630;
        public static final int AppTheme_Toolbar_Title = 2131951632;
        public static final int AppTheme_Translucent = 2131951633;
        public static final int FunctionButton = 2131951921;
        public static final int FunctionButton_Execute = 2131951922;
        public static final int TabLayoutText = 2131952082;
        public static final int TabText = 2131952083;
        public static final int TransparentDialogTheme;

        static {
            TransparentDialogTheme = 2131952434;
        }

        private style() {
        }
    }
}
