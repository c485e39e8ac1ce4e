package com.tordero;

public final class R {

    public static final class anim {
        public static final int sb__bottom_in = 2130968602;
        public static final int sb__bottom_out = 2130968603;
        public static final int sb__top_in = 2130968604;
        public static final int sb__top_out = 2130968605;
    }

    public static final class attr {
        public static final int actionSheetBackground = 2130772038;
        public static final int actionSheetPadding = 2130772047;
        public static final int actionSheetStyle = 2130772037;
        public static final int actionSheetTextSize = 2130772050;
        public static final int bottomItemBackground = 2130772042;
        public static final int cancelButtonBackground = 2130772039;
        public static final int cancelButtonMarginTop = 2130772049;
        public static final int cancelButtonTextColor = 2130772044;
        public static final int itemSpacing = 2130772048;
        public static final int itemTextColor = 2130772046;
        public static final int middleItemBackground = 2130772041;
        public static final int singleItemBackground = 2130772043;
        public static final int titleColor = 2130772045;
        public static final int topItemBackground = 2130772040;
    }

    public static final class bool {
        public static final int sb__is_phone = 2131361797;
        public static final int sb__is_swipeable = 2131361798;
    }

    public static final class color {
        public static final int sb__action_bg_color = 2131296319;
        public static final int sb__action_text_color = 2131296318;
        public static final int sb__background = 2131296316;
        public static final int sb__text_color = 2131296317;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131492888;
        public static final int activity_vertical_margin = 2131492889;
        public static final int sb__bg_corner_radius = 2131492894;
        public static final int sb__max_width = 2131492902;
        public static final int sb__min_width = 2131492901;
        public static final int sb__offset = 2131492895;
        public static final int sb__text_padding_bottom = 2131492896;
        public static final int sb__text_padding_left = 2131492897;
        public static final int sb__text_padding_right = 2131492899;
        public static final int sb__text_padding_top = 2131492898;
        public static final int sb__text_size = 2131492900;
    }

    public static final class drawable {
        public static final int action_sheet_button_cancel_click = 2130837504;
        public static final int action_sheet_button_cancel_normal = 2130837505;
        public static final int action_sheet_button_delete_click = 2130837506;
        public static final int action_sheet_button_delete_normal = 2130837507;
        public static final int actionsheet_black_btn = 2130837508;
        public static final int actionsheet_bottom_normal = 2130837509;
        public static final int actionsheet_bottom_pressed = 2130837510;
        public static final int actionsheet_button1 = 2130837511;
        public static final int actionsheet_button1_normal = 2130837512;
        public static final int actionsheet_button1_press = 2130837513;
        public static final int actionsheet_button_bottom = 2130837514;
        public static final int actionsheet_button_bottom_n = 2130837515;
        public static final int actionsheet_button_bottom_p = 2130837516;
        public static final int actionsheet_button_center = 2130837517;
        public static final int actionsheet_button_center_n = 2130837518;
        public static final int actionsheet_button_center_p = 2130837519;
        public static final int actionsheet_button_single = 2130837520;
        public static final int actionsheet_button_single_n = 2130837521;
        public static final int actionsheet_button_single_p = 2130837522;
        public static final int actionsheet_button_top = 2130837523;
        public static final int actionsheet_button_top_n = 2130837524;
        public static final int actionsheet_button_top_p = 2130837525;
        public static final int actionsheet_middle_normal = 2130837526;
        public static final int actionsheet_middle_pressed = 2130837527;
        public static final int actionsheet_red_btn = 2130837528;
        public static final int actionsheet_single_normal = 2130837529;
        public static final int actionsheet_single_pressed = 2130837530;
        public static final int actionsheet_top_normal = 2130837531;
        public static final int actionsheet_top_pressed = 2130837532;
        public static final int as_bg_ios6 = 2130837546;
        public static final int as_cancel_bt_bg = 2130837547;
        public static final int as_other_bt_bg = 2130837548;
        public static final int btn_more = 2130837550;
        public static final int ic_launcher = 2130837768;
        public static final int menu0 = 2130837782;
        public static final int menu1 = 2130837783;
        public static final int menu2 = 2130837784;
        public static final int sb__bg = 2130837816;
        public static final int sb__btn_bg = 2130837817;
        public static final int sb__divider_bg = 2130837818;
        public static final int slt_as_ios7_cancel_bt = 2130837848;
        public static final int slt_as_ios7_other_bt_bottom = 2130837849;
        public static final int slt_as_ios7_other_bt_middle = 2130837850;
        public static final int slt_as_ios7_other_bt_single = 2130837851;
        public static final int slt_as_ios7_other_bt_top = 2130837852;
    }

    public static final class id {
        public static final int action_sheet_container = 2131558400;
        public static final int sb__action = 2131559080;
        public static final int sb__divider = 2131559077;
        public static final int sb__inner = 2131559078;
        public static final int sb__text = 2131559079;
    }

    public static final class interpolator {
        public static final int sb__accelerate_cubic = 2131034112;
        public static final int sb__decelerate_cubic = 2131034113;
    }

    public static final class layout {
        public static final int sb__template = 2130903201;
    }

    public static final class string {
        public static final int app_name = 2131165497;
    }

    public static final class style {
        public static final int ActionSheetStyleIOS6 = 2131230746;
        public static final int ActionSheetStyleIOS7 = 2131230747;
        public static final int AppBaseTheme = 2131230748;
        public static final int AppTheme = 2131230720;
        public static final int Snackbar = 2131230749;
        public static final int Snackbar_Text = 2131230750;
        public static final int Snackbar_Text_Action = 2131230751;
    }

    public static final class styleable {
        public static final int[] ActionSheet = {2130772038, 2130772039, 2130772040, 2130772041, 2130772042, 2130772043, 2130772044, 2130772045, 2130772046, 2130772047, 2130772048, 2130772049, 2130772050};
        public static final int ActionSheet_actionSheetBackground = 0;
        public static final int ActionSheet_actionSheetPadding = 9;
        public static final int ActionSheet_actionSheetTextSize = 12;
        public static final int ActionSheet_bottomItemBackground = 4;
        public static final int ActionSheet_cancelButtonBackground = 1;
        public static final int ActionSheet_cancelButtonMarginTop = 11;
        public static final int ActionSheet_cancelButtonTextColor = 6;
        public static final int ActionSheet_itemSpacing = 10;
        public static final int ActionSheet_itemTextColor = 8;
        public static final int ActionSheet_middleItemBackground = 3;
        public static final int ActionSheet_singleItemBackground = 5;
        public static final int ActionSheet_titleColor = 7;
        public static final int ActionSheet_topItemBackground = 2;
        public static final int[] ActionSheets = {2130772037};
        public static final int ActionSheets_actionSheetStyle = 0;
    }
}
