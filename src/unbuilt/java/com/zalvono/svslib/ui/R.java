package com.zalvono.svslib.ui;

public final class R {
    
    private R() {}
    
    public static final class attr {
        
        private attr() {}
        
        public static int center = 2130968781;
        public static int editButtonText = 2130969047;
        public static int endIconMode = 2130969066;
        public static int errorHint = 2130969080;
        public static int showLoading = 2130969805;
        public static int svsButtonStyle = 2130969888;
        public static int threshold = 2130970008;
        public static int tickVisible = 2130970032;
    }
    
    public static final class bool {
        
        private bool() {}
        
        public static int is_tablet = 2131034124;
    }
    
    public static final class color {
        
        private color() {}
        
        public static int C1 = 2131099648;
        public static int C10 = 2131099649;
        public static int C11 = 2131099650;
        public static int C12 = 2131099651;
        public static int C13 = 2131099652;
        public static int C14 = 2131099653;
        public static int C15 = 2131099654;
        public static int C16 = 2131099655;
        public static int C17 = 2131099656;
        public static int C18 = 2131099657;
        public static int C19 = 2131099658;
        public static int C2 = 2131099659;
        public static int C20 = 2131099660;
        public static int C21 = 2131099661;
        public static int C22 = 2131099662;
        public static int C23 = 2131099663;
        public static int C24 = 2131099664;
        public static int C25 = 2131099665;
        public static int C26 = 2131099666;
        public static int C3 = 2131099667;
        public static int C4 = 2131099668;
        public static int C5 = 2131099669;
        public static int C6 = 2131099670;
        public static int C7 = 2131099671;
        public static int C8 = 2131099672;
        public static int C9 = 2131099673;
        public static int app_color = 2131099737;
        public static int no_bg_selection_button_fg = 2131100633;
        public static int player_control_panel_button_bg = 2131100667;
        public static int player_control_panel_button_bg_dark = 2131100668;
        public static int player_control_panel_button_bg_toggle = 2131100669;
        public static int player_control_panel_button_fg = 2131100670;
        public static int player_control_panel_button_fg_dark = 2131100671;
        public static int player_control_panel_button_fg_toggle = 2131100672;
        public static int selection_button_bg = 2131100720;
        public static int selection_button_fg = 2131100721;
        public static int settings_description = 2131100722;
        public static int settings_header = 2131100723;
        public static int slider_inactive_tick = 2131100734;
        public static int slider_inactive_track = 2131100735;
        public static int splash_color = 2131100740;
        public static int switch_track = 2131100757;
        public static int timeline_action = 2131100803;
        public static int timeline_bg = 2131100804;
        public static int timeline_bg_dark = 2131100805;
        public static int timeline_focus_time_text = 2131100806;
        public static int timeline_range_time_edge = 2131100807;
        public static int timeline_range_time_mask = 2131100808;
        public static int timeline_range_time_text = 2131100809;
        public static int timeline_rec = 2131100810;
        public static int timeline_scale_line = 2131100812;
        public static int timeline_scale_line_dark = 2131100813;
        public static int timeline_scale_text = 2131100814;
        public static int timeline_scale_text_dark = 2131100815;
        public static int tool_bar_shadow_end = 2131100820;
        public static int tool_bar_shadow_start = 2131100821;
    }
    
    public static final class dimen {
        
        private dimen() {}
        
        public static int M1 = 2131165184;
        public static int M10 = 2131165185;
        public static int M2 = 2131165186;
        public static int M3 = 2131165187;
        public static int M4 = 2131165188;
        public static int M5 = 2131165189;
        public static int M6 = 2131165190;
        public static int M7 = 2131165191;
        public static int M8 = 2131165192;
        public static int M9 = 2131165193;
        public static int action_bar_height = 2131165276;
        public static int action_bar_shadow = 2131165277;
        public static int common_icon_size = 2131165319;
        public static int common_small_icon_size = 2131165324;
        public static int list_item_padding_horizontal = 2131165541;
        public static int list_item_padding_vertical = 2131165542;
        public static int list_item_padding_vertical_large = 2131165543;
        public static int list_item_padding_vertical_small = 2131165544;
        public static int offset_slider_center_point_radius = 2131166203;
        public static int offset_slider_center_point_stroke_width = 2131166204;
        public static int progress_bar_size = 2131166236;
        public static int search_view_height = 2131166241;
        public static int slider_thumb_radius = 2131166269;
        public static int svs_button_icon_padding = 2131166290;
        public static int svs_button_padding_large = 2131166291;
        public static int svs_button_padding_medium = 2131166292;
        public static int svs_button_padding_small = 2131166293;
        public static int svs_button_preference_min_width = 2131166294;
        public static int svs_icon_selection_preference_button_margin = 2131166295;
        public static int svs_progress_switch_preference_margin = 2131166296;
        public static int svs_progress_switch_preference_size = 2131166297;
        public static int svs_tertiary_button_stroke_width = 2131166298;
        public static int svs_threshold_indicator_height = 2131166299;
        public static int svs_threshold_indicator_width = 2131166300;
        public static int svs_threshold_threshold_indicator_height = 2131166301;
        public static int svs_toast_corner = 2131166302;
        public static int svs_toast_icon_size = 2131166303;
        public static int svs_toast_margin_bottom = 2131166304;
        public static int svs_toast_margin_horizontal = 2131166305;
        public static int svs_toast_padding_horizontal = 2131166306;
        public static int svs_toast_padding_vertical = 2131166307;
        public static int svs_toast_title_bottom_margin = 2131166308;
        public static int timeline_action_min_width = 2131166348;
        public static int timeline_button_bg_height = 2131166349;
        public static int timeline_button_height = 2131166350;
        public static int timeline_button_margin = 2131166351;
        public static int timeline_button_width = 2131166352;
        public static int timeline_focus_time_bg_landscape_height = 2131166353;
        public static int timeline_focus_time_bg_portrait_height = 2131166354;
        public static int timeline_focus_time_bg_width = 2131166355;
        public static int timeline_focus_time_bg_width_long = 2131166356;
        public static int timeline_focus_time_indicator_width = 2131166357;
        public static int timeline_focus_time_text_landscape = 2131166358;
        public static int timeline_focus_time_text_landscape_top_padding = 2131166359;
        public static int timeline_focus_time_text_portrait = 2131166360;
        public static int timeline_focus_time_text_portrait_top_padding = 2131166361;
        public static int timeline_landscape_height = 2131166362;
        public static int timeline_landscape_top_padding = 2131166363;
        public static int timeline_portrait_height = 2131166364;
        public static int timeline_portrait_top_padding = 2131166365;
        public static int timeline_range_start_time_indicator_height = 2131166366;
        public static int timeline_range_start_time_indicator_width = 2131166367;
        public static int timeline_range_stop_time_indicator_height = 2131166368;
        public static int timeline_range_stop_time_indicator_width = 2131166369;
        public static int timeline_range_time_edge_height = 2131166370;
        public static int timeline_range_time_indicator_additional_touch_width = 2131166371;
        public static int timeline_range_time_shift_y = 2131166372;
        public static int timeline_scale_item_height = 2131166373;
        public static int timeline_scale_line_long_height = 2131166374;
        public static int timeline_scale_line_short_height = 2131166375;
        public static int timeline_scale_line_width = 2131166376;
        public static int timeline_scale_text_landscape = 2131166377;
        public static int timeline_scale_text_portrait = 2131166378;
        public static int timeline_segment_height = 2131166379;
        public static int timeline_shift_y = 2131166380;
    }
    
    public static final class drawable {
        
        private drawable() {}
        
        public static int bt_check = 2131230878;
        public static int bt_check_off = 2131230879;
        public static int bt_check_on = 2131230880;
        public static int bt_film_end = 2131230893;
        public static int bt_film_start = 2131230894;
        public static int bt_navi_close = 2131230924;
        public static int bt_timeline_goto = 2131231011;
        public static int bt_timeline_live = 2131231012;
        public static int bt_timeline_live_on = 2131231013;
        public static int bt_timeline_pause = 2131231014;
        public static int bt_timeline_play = 2131231015;
        public static int icon_time_focus = 2131231246;
        public static int icon_time_focus_long = 2131231247;
        public static int icon_time_focus_wide = 2131231248;
        public static int icon_time_focus_wide_long = 2131231249;
        public static int icon_time_tips = 2131231251;
        public static int icon_time_tips_l = 2131231252;
        public static int player_control_panel_shape = 2131231391;
        public static int preference_list_divider = 2131231395;
        public static int tab_indicator_default = 2131231452;
        public static int tab_indicator_selected = 2131231453;
        public static int tab_selector = 2131231454;
        public static int timeline_rec_pattern = 2131231459;
        public static int toolbar_shadow = 2131231465;
        public static int tutorial_dialog_bg = 2131231468;
        public static int widget_svs_card_preference_bg = 2131231482;
        public static int widget_svs_toast_bg = 2131231483;
    }
    
    public static final class id {
        
        private id() {}
        
        public static int cancelable_done = 2131361985;
        public static int card_container = 2131361986;
        public static int container = 2131362032;
        public static int data_analytics_desc = 2131362059;
        public static int data_analytics_layout = 2131362060;
        public static int data_analytics_switch = 2131362061;
        public static int data_analytics_title = 2131362062;
        public static int data_container = 2131362063;
        public static int edit_button = 2131362127;
        public static int edit_text = 2131362130;
        public static int empty_style_extra_text = 2131362138;
        public static int empty_style_footer_container = 2131362139;
        public static int empty_style_footer_extra_text = 2131362140;
        public static int empty_style_footer_text = 2131362141;
        public static int empty_style_image = 2131362142;
        public static int empty_style_text = 2131362144;
        public static int empty_style_text_title = 2131362145;
        public static int empty_style_view = 2131362146;
        public static int guideline_1 = 2131362303;
        public static int guideline_2 = 2131362304;
        public static int guideline_3 = 2131362306;
        public static int icon_frame = 2131362340;
        public static int indicator = 2131362360;
        public static int indicator_0 = 2131362361;
        public static int indicator_1 = 2131362362;
        public static int indicator_10 = 2131362363;
        public static int indicator_11 = 2131362364;
        public static int indicator_12 = 2131362365;
        public static int indicator_13 = 2131362366;
        public static int indicator_14 = 2131362367;
        public static int indicator_15 = 2131362368;
        public static int indicator_16 = 2131362369;
        public static int indicator_17 = 2131362370;
        public static int indicator_18 = 2131362371;
        public static int indicator_19 = 2131362372;
        public static int indicator_2 = 2131362373;
        public static int indicator_20 = 2131362374;
        public static int indicator_21 = 2131362375;
        public static int indicator_22 = 2131362376;
        public static int indicator_23 = 2131362377;
        public static int indicator_24 = 2131362378;
        public static int indicator_3 = 2131362379;
        public static int indicator_4 = 2131362380;
        public static int indicator_5 = 2131362381;
        public static int indicator_6 = 2131362382;
        public static int indicator_7 = 2131362383;
        public static int indicator_8 = 2131362384;
        public static int indicator_9 = 2131362385;
        public static int input_layout = 2131362388;
        public static int left_icon = 2131362469;
        public static int preference_wrapper = 2131362775;
        public static int progress_circular = 2131362793;
        public static int right_icon = 2131362822;
        public static int section = 2131362856;
        public static int section_content = 2131362857;
        public static int section_title = 2131362859;
        public static int slider = 2131362917;
        public static int svs_button = 2131362991;
        public static int svs_input_text = 2131362992;
        public static int svs_toast_close_button_text = 2131362993;
        public static int svs_toast_container = 2131362994;
        public static int svs_toast_image = 2131362995;
        public static int svs_toast_text = 2131362996;
        public static int svs_toast_text_wrapper = 2131362997;
        public static int svs_toast_title = 2131362998;
        public static int tab_dots = 2131363018;
        public static int timeline_canvas = 2131363070;
        public static int timeline_goto = 2131363071;
        public static int timeline_goto_img = 2131363072;
        public static int timeline_live = 2131363073;
        public static int timeline_live_img = 2131363074;
        public static int timeline_playpause = 2131363075;
        public static int timeline_playpause_img = 2131363076;
        public static int timeline_speed = 2131363077;
        public static int timeline_speed_text = 2131363078;
        public static int toolbar = 2131363085;
        public static int toolbar_shadow = 2131363091;
        public static int tutorial_desc = 2131363116;
        public static int tutorial_dialog_button = 2131363117;
        public static int tutorial_image = 2131363118;
        public static int tutorial_pager = 2131363119;
        public static int tutorial_title = 2131363120;
    }
    
    public static final class layout {
        
        private layout() {}
        
        public static int activity_container = 2131558442;
        public static int data_analytics_settings = 2131558494;
        public static int empty_style_layout = 2131558525;
        public static int loading_progress_bar = 2131558617;
        public static int select_dialog_singlechoice_with_summary = 2131558720;
        public static int simple_activity = 2131558727;
        public static int simple_tutorial_page = 2131558728;
        public static int timeline = 2131558751;
        public static int widget_blocking_dialog = 2131558761;
        public static int widget_edit_text_preference = 2131558762;
        public static int widget_preference_title = 2131558776;
        public static int widget_svs_button_preference = 2131558779;
        public static int widget_svs_card_preference = 2131558780;
        public static int widget_svs_card_preference_content = 2131558781;
        public static int widget_svs_icon_selection_preference = 2131558782;
        public static int widget_svs_icon_selection_preference_button = 2131558783;
        public static int widget_svs_input_text = 2131558784;
        public static int widget_svs_offset_slider_preference = 2131558785;
        public static int widget_svs_slider_preference = 2131558786;
        public static int widget_svs_threshold_preference = 2131558787;
        public static int widget_svs_threshold_preference_indicator = 2131558788;
        public static int widget_svs_toast = 2131558789;
        public static int widget_text_preference = 2131558791;
        public static int widget_tutorial_dialog = 2131558792;
    }
    
    public static final class menu {
        
        private menu() {}
        
        public static int widget_cancelable_activity_menu = 2131689493;
    }
    
    public static final class style {
        
        private style() {}
        
        public static int SVSTheme = 2132083183;
        public static int SVSTheme_ActionBar = 2132083184;
        public static int SVSTheme_ActionBar_Overlay = 2132083185;
        public static int SVSTheme_Activity = 2132083186;
        public static int SVSTheme_AlertDialog = 2132083187;
        public static int SVSTheme_Button = 2132083188;
        public static int SVSTheme_DatePicker = 2132083189;
        public static int SVSTheme_DatePickerDialog = 2132083191;
        public static int SVSTheme_DatePicker_Header_Text = 2132083190;
        public static int SVSTheme_Material = 2132083192;
        public static int SVSTheme_MaterialCalendar = 2132083195;
        public static int SVSTheme_MaterialTimePicker = 2132083196;
        public static int SVSTheme_Material_AlertDialog = 2132083193;
        public static int SVSTheme_Material_MaterialAlertDialog = 2132083194;
        public static int SVSTheme_NoActionBar = 2132083197;
        public static int SVSTheme_Preference = 2132083198;
        public static int SVSTheme_Preference_Header = 2132083199;
        public static int SVSTheme_Preference_Input = 2132083200;
        public static int SVSTheme_Preference_PreferenceFragmentCompatStyle = 2132083201;
        public static int SVSTheme_Preference_Summary = 2132083202;
        public static int SVSTheme_Preference_Title = 2132083203;
        public static int SVSTheme_Preference_Warning = 2132083204;
        public static int SVSTheme_RoundCheckBox = 2132083205;
        public static int SVSTheme_SearchView = 2132083206;
        public static int SVSTheme_Slider = 2132083207;
        public static int SVSTheme_Slider_Tooltip = 2132083208;
        public static int SVSTheme_Slider_Tooltip_Text = 2132083209;
        public static int SVSTheme_TabLayout = 2132083210;
        public static int SVSTheme_TabText = 2132083211;
        public static int SVSTheme_Text = 2132083212;
        public static int SVSTheme_TextInput = 2132083225;
        public static int SVSTheme_Text_Bold = 2132083213;
        public static int SVSTheme_Text_F1 = 2132083214;
        public static int SVSTheme_Text_F10 = 2132083215;
        public static int SVSTheme_Text_F2 = 2132083216;
        public static int SVSTheme_Text_F3 = 2132083217;
        public static int SVSTheme_Text_F4 = 2132083218;
        public static int SVSTheme_Text_F5 = 2132083219;
        public static int SVSTheme_Text_F6 = 2132083220;
        public static int SVSTheme_Text_F7 = 2132083221;
        public static int SVSTheme_Text_F8 = 2132083222;
        public static int SVSTheme_Text_F9 = 2132083223;
        public static int SVSTheme_Text_Medium = 2132083224;
        public static int SVSTheme_TimePicker = 2132083226;
        public static int SVSTheme_TimePicker_Header_Text = 2132083227;
    }
    
    public static final class styleable {
        
        private styleable() {}
        
        public static int SVSBaseSliderPreference_android_max = 1;
        public static int SVSBaseSliderPreference_android_min = 3;
        public static int SVSBaseSliderPreference_android_stepSize = 2;
        public static int SVSBaseSliderPreference_android_value;
        public static int SVSBaseSliderPreference_tickVisible = 4;
        public static int SVSButtonPreference_android_colorBackground = 1;
        public static int SVSButtonPreference_android_colorForeground;
        public static int SVSButtonPreference_svsButtonStyle = 2;
        public static int SVSButton_android_colorBackground = 1;
        public static int SVSButton_android_colorForeground;
        public static int SVSButton_svsButtonStyle = 2;
        public static int SVSCardPreference_editButtonText;
        public static int SVSEditNumberPreference_android_dialogTitle = 3;
        public static int SVSEditNumberPreference_android_hint = 2;
        public static int SVSEditNumberPreference_android_max = 1;
        public static int SVSEditNumberPreference_android_min = 4;
        public static int SVSEditNumberPreference_android_value;
        public static int SVSEditTextPreference_android_dialogTitle = 2;
        public static int SVSEditTextPreference_android_hint;
        public static int SVSEditTextPreference_android_title = 1;
        public static int SVSInlineEditNumberPreference_android_imeOptions = 4;
        public static int SVSInlineEditNumberPreference_android_inputType = 3;
        public static int SVSInlineEditNumberPreference_android_max = 1;
        public static int SVSInlineEditNumberPreference_android_maxLength = 2;
        public static int SVSInlineEditNumberPreference_android_min = 5;
        public static int SVSInlineEditNumberPreference_android_value;
        public static int SVSInlineEditTextPreference_android_hint;
        public static int SVSInlineEditTextPreference_android_imeOptions = 3;
        public static int SVSInlineEditTextPreference_android_inputType = 2;
        public static int SVSInlineEditTextPreference_android_maxLength = 1;
        public static int SVSInlineEditTextPreference_errorHint = 4;
        public static int SVSInputText_android_hint = 1;
        public static int SVSInputText_android_imeOptions = 5;
        public static int SVSInputText_android_inputType = 4;
        public static int SVSInputText_android_maxLength = 2;
        public static int SVSInputText_android_text;
        public static int SVSInputText_android_title = 3;
        public static int SVSInputText_endIconMode = 6;
        public static int SVSInputText_errorHint = 7;
        public static int SVSOffsetSliderPreference_android_max = 1;
        public static int SVSOffsetSliderPreference_android_min = 2;
        public static int SVSOffsetSliderPreference_android_value;
        public static int SVSOffsetSliderPreference_center = 3;
        public static int SVSPreferenceCategory_android_showText;
        public static int SVSPreferenceCategory_android_titleTextColor = 1;
        public static int SVSPreferenceCategory_showLoading = 2;
        public static int SVSRangeSliderPreference_android_max;
        public static int SVSRangeSliderPreference_android_min = 3;
        public static int SVSRangeSliderPreference_android_valueFrom = 1;
        public static int SVSRangeSliderPreference_android_valueTo = 2;
        public static int SVSRangeSliderPreference_tickVisible = 4;
        public static int SVSSliderPreference_android_max = 1;
        public static int SVSSliderPreference_android_min = 2;
        public static int SVSSliderPreference_android_value;
        public static int SVSSliderPreference_tickVisible = 3;
        public static int SVSTextPreference_android_text = 1;
        public static int SVSTextPreference_android_textColor;
        public static int SVSThresholdPreference_android_drawableLeft = 2;
        public static int SVSThresholdPreference_android_drawableRight = 3;
        public static int SVSThresholdPreference_android_max = 1;
        public static int SVSThresholdPreference_android_min = 4;
        public static int SVSThresholdPreference_android_value;
        public static int SVSThresholdPreference_threshold = 5;
        public static int[] SVSBaseSliderPreference = {16842788, 16843062, 16843078, 16844089, 2130970032};
        public static int[] SVSButton = {16842800, 16842801, 2130969888};
        public static int[] SVSButtonPreference = {16842800, 16842801, 2130969888};
        public static int[] SVSCardPreference = {2130969047};
        public static int[] SVSEditNumberPreference = {16842788, 16843062, 16843088, 16843250, 16844089};
        public static int[] SVSEditTextPreference = {16843088, 16843233, 16843250};
        public static int[] SVSInlineEditNumberPreference = {16842788, 16843062, 16843104, 16843296, 16843364, 16844089};
        public static int[] SVSInlineEditTextPreference = {16843088, 16843104, 16843296, 16843364, 2130969080};
        public static int[] SVSInputText = {16843087, 16843088, 16843104, 16843233, 16843296, 16843364, 2130969066,
                2130969080};
        public static int[] SVSOffsetSliderPreference = {16842788, 16843062, 16844089, 2130968781};
        public static int[] SVSPreferenceCategory = {16843949, 16844003, 2130969805};
        public static int[] SVSRangeSliderPreference = {16843062, 16843486, 16843487, 16844089, 2130970032};
        public static int[] SVSSliderPreference = {16842788, 16843062, 16844089, 2130970032};
        public static int[] SVSTextPreference = {16842904, 16843087};
        public static int[] SVSThresholdPreference = {16842788, 16843062, 16843119, 16843120, 16844089, 2130970008};
    }
}
