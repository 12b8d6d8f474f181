package com.torlavia.barcode;

public final class R {
	public static final class attr {
		public static final int buttonSize = 0x7f020000;
		public static final int circleCrop = 0x7f020001;
		public static final int colorScheme = 0x7f020002;
		public static final int imageAspectRatio = 0x7f020003;
		public static final int imageAspectRatioAdjust = 0x7f020004;
		public static final int scopeUris = 0x7f020005;
	}
	public static final class styleable {
		public static final int[] LoadingImageView = {
			0x7f020001, 0x7f020003, 0x7f020004
		};
		public static final int LoadingImageView_circleCrop = 0;
		public static final int LoadingImageView_imageAspectRatio = 1;
		public static final int LoadingImageView_imageAspectRatioAdjust = 2;
		public static final int[] SignInButton = {
			0x7f020000, 0x7f020002, 0x7f020005
		};
		public static final int SignInButton_buttonSize = 0;
		public static final int SignInButton_colorScheme = 1;
		public static final int SignInButton_scopeUris = 2;
	}
	public static final class array {
		public static final int constructed_year = 0x7f010000;
		public static final int location = 0x7f010001;
		public static final int title = 0x7f010002;
	}
	public static final class color {
		public static final int black = 0x7f030000;
		public static final int blue = 0x7f030001;
		public static final int common_action_bar_splitter = 0x7f030002;
		public static final int common_google_signin_btn_text_dark = 0x7f030003;
		public static final int common_google_signin_btn_text_dark_default = 0x7f030004;
		public static final int common_google_signin_btn_text_dark_disabled = 0x7f030005;
		public static final int common_google_signin_btn_text_dark_focused = 0x7f030006;
		public static final int common_google_signin_btn_text_dark_pressed = 0x7f030007;
		public static final int common_google_signin_btn_text_light = 0x7f030008;
		public static final int common_google_signin_btn_text_light_default = 0x7f030009;
		public static final int common_google_signin_btn_text_light_disabled = 0x7f03000a;
		public static final int common_google_signin_btn_text_light_focused = 0x7f03000b;
		public static final int common_google_signin_btn_text_light_pressed = 0x7f03000c;
		public static final int common_plus_signin_btn_text_dark = 0x7f03000d;
		public static final int common_plus_signin_btn_text_dark_default = 0x7f03000e;
		public static final int common_plus_signin_btn_text_dark_disabled = 0x7f03000f;
		public static final int common_plus_signin_btn_text_dark_focused = 0x7f030010;
		public static final int common_plus_signin_btn_text_dark_pressed = 0x7f030011;
		public static final int common_plus_signin_btn_text_light = 0x7f030012;
		public static final int common_plus_signin_btn_text_light_default = 0x7f030013;
		public static final int common_plus_signin_btn_text_light_disabled = 0x7f030014;
		public static final int common_plus_signin_btn_text_light_focused = 0x7f030015;
		public static final int common_plus_signin_btn_text_light_pressed = 0x7f030016;
		public static final int cyan = 0x7f030017;
		public static final int green = 0x7f030018;
		public static final int orange = 0x7f030019;
		public static final int pink = 0x7f03001a;
		public static final int red = 0x7f03001b;
		public static final int yellow = 0x7f03001c;
	}
	public static final class drawable {
		public static final int apertura = 0x7f040000;
		public static final int background = 0x7f040001;
		public static final int calendar = 0x7f040002;
		public static final int camara = 0x7f040003;
		public static final int cierre = 0x7f040004;
		public static final int common_full_open_on_phone = 0x7f040005;
		public static final int common_google_signin_btn_icon_dark = 0x7f040006;
		public static final int common_google_signin_btn_icon_dark_disabled = 0x7f040007;
		public static final int common_google_signin_btn_icon_dark_focused = 0x7f040008;
		public static final int common_google_signin_btn_icon_dark_normal = 0x7f040009;
		public static final int common_google_signin_btn_icon_dark_pressed = 0x7f04000a;
		public static final int common_google_signin_btn_icon_light = 0x7f04000b;
		public static final int common_google_signin_btn_icon_light_disabled = 0x7f04000c;
		public static final int common_google_signin_btn_icon_light_focused = 0x7f04000d;
		public static final int common_google_signin_btn_icon_light_normal = 0x7f04000e;
		public static final int common_google_signin_btn_icon_light_pressed = 0x7f04000f;
		public static final int common_google_signin_btn_text_dark = 0x7f040010;
		public static final int common_google_signin_btn_text_dark_disabled = 0x7f040011;
		public static final int common_google_signin_btn_text_dark_focused = 0x7f040012;
		public static final int common_google_signin_btn_text_dark_normal = 0x7f040013;
		public static final int common_google_signin_btn_text_dark_pressed = 0x7f040014;
		public static final int common_google_signin_btn_text_light = 0x7f040015;
		public static final int common_google_signin_btn_text_light_disabled = 0x7f040016;
		public static final int common_google_signin_btn_text_light_focused = 0x7f040017;
		public static final int common_google_signin_btn_text_light_normal = 0x7f040018;
		public static final int common_google_signin_btn_text_light_pressed = 0x7f040019;
		public static final int common_ic_googleplayservices = 0x7f04001a;
		public static final int common_plus_signin_btn_icon_dark = 0x7f04001b;
		public static final int common_plus_signin_btn_icon_dark_disabled = 0x7f04001c;
		public static final int common_plus_signin_btn_icon_dark_focused = 0x7f04001d;
		public static final int common_plus_signin_btn_icon_dark_normal = 0x7f04001e;
		public static final int common_plus_signin_btn_icon_dark_pressed = 0x7f04001f;
		public static final int common_plus_signin_btn_icon_light = 0x7f040020;
		public static final int common_plus_signin_btn_icon_light_disabled = 0x7f040021;
		public static final int common_plus_signin_btn_icon_light_focused = 0x7f040022;
		public static final int common_plus_signin_btn_icon_light_normal = 0x7f040023;
		public static final int common_plus_signin_btn_icon_light_pressed = 0x7f040024;
		public static final int common_plus_signin_btn_text_dark = 0x7f040025;
		public static final int common_plus_signin_btn_text_dark_disabled = 0x7f040026;
		public static final int common_plus_signin_btn_text_dark_focused = 0x7f040027;
		public static final int common_plus_signin_btn_text_dark_normal = 0x7f040028;
		public static final int common_plus_signin_btn_text_dark_pressed = 0x7f040029;
		public static final int common_plus_signin_btn_text_light = 0x7f04002a;
		public static final int common_plus_signin_btn_text_light_disabled = 0x7f04002b;
		public static final int common_plus_signin_btn_text_light_focused = 0x7f04002c;
		public static final int common_plus_signin_btn_text_light_normal = 0x7f04002d;
		public static final int common_plus_signin_btn_text_light_pressed = 0x7f04002e;
		public static final int edittext_bg = 0x7f04002f;
		public static final int events = 0x7f040030;
		public static final int horario = 0x7f040031;
		public static final int ic_launcher = 0x7f040032;
		public static final int icon = 0x7f040033;
		public static final int icon1 = 0x7f040034;
		public static final int icon11 = 0x7f040035;
		public static final int incidencias = 0x7f040036;
		public static final int login = 0x7f040037;
		public static final int logo = 0x7f040038;
		public static final int mensaje = 0x7f040039;
		public static final int micro = 0x7f04003a;
		public static final int multimedia = 0x7f04003b;
		public static final int nuevo = 0x7f04003c;
		public static final int patrulla = 0x7f04003d;
		public static final int play = 0x7f04003e;
		public static final int qr = 0x7f04003f;
		public static final int remove = 0x7f040040;
		public static final int save = 0x7f040041;
		public static final int send = 0x7f040042;
		public static final int sos = 0x7f040043;
		public static final int users = 0x7f040044;
	}
	public static final class id {
		public static final int LinerMME1 = 0x7f050000;
		public static final int adjust_height = 0x7f050001;
		public static final int adjust_width = 0x7f050002;
		public static final int auto = 0x7f050003;
		public static final int btnMmePop = 0x7f050004;
		public static final int btnScanQr = 0x7f050005;
		public static final int buttonDisplayToken = 0x7f050006;
		public static final int buttonEvents = 0x7f050007;
		public static final int buttonHorarios = 0x7f050008;
		public static final int buttonInc = 0x7f050009;
		public static final int buttonMME = 0x7f05000a;
		public static final int buttonMessage = 0x7f05000b;
		public static final int buttonPatrullar = 0x7f05000c;
		public static final int buttonSendMme = 0x7f05000d;
		public static final int button_imagen = 0x7f05000e;
		public static final int button_qr = 0x7f05000f;
		public static final int button_sos = 0x7f050010;
		public static final int closePopupBtn = 0x7f050011;
		public static final int dark = 0x7f050012;
		public static final int editText = 0x7f050013;
		public static final int editText2 = 0x7f050014;
		public static final int eventsWb = 0x7f050015;
		public static final int icon_only = 0x7f050016;
		public static final int imageView1 = 0x7f050017;
		public static final int imageView2 = 0x7f050018;
		public static final int imageViewFoto = 0x7f050019;
		public static final int light = 0x7f05001a;
		public static final int linearLayout1 = 0x7f05001b;
		public static final int linear_recyclerview = 0x7f05001c;
		public static final int listPopup = 0x7f05001d;
		public static final int listView = 0x7f05001e;
		public static final int list_dateconstructed = 0x7f05001f;
		public static final int list_imageview = 0x7f050020;
		public static final int list_item_holder = 0x7f050021;
		public static final int list_layout = 0x7f050022;
		public static final int list_location = 0x7f050023;
		public static final int list_title = 0x7f050024;
		public static final int loadItemsLayout_listView = 0x7f050025;
		public static final int loadItemsLayout_recyclerView = 0x7f050026;
		public static final int messagesWb = 0x7f050027;
		public static final int more_progress = 0x7f050028;
		public static final int none = 0x7f050029;
		public static final int save_buttonz = 0x7f05002a;
		public static final int scan_audiodelete = 0x7f05002b;
		public static final int scan_audioplay = 0x7f05002c;
		public static final int scan_audiosave = 0x7f05002d;
		public static final int scan_button = 0x7f05002e;
		public static final int scan_buttonA = 0x7f05002f;
		public static final int scan_buttonC = 0x7f050030;
		public static final int scan_content = 0x7f050031;
		public static final int schedulesWb = 0x7f050032;
		public static final int standard = 0x7f050033;
		public static final int textMme = 0x7f050034;
		public static final int textViewToken = 0x7f050035;
		public static final int txArchivos = 0x7f050036;
		public static final int txBienvenida = 0x7f050037;
		public static final int txBienvenida1 = 0x7f050038;
		public static final int txBienvenida2 = 0x7f050039;
		public static final int txPerfil = 0x7f05003a;
		public static final int txTituloZinc = 0x7f05003b;
		public static final int wide = 0x7f05003c;
	}
	public static final class integer {
		public static final int google_play_services_version = 0x7f060000;
	}
	public static final class layout {
		public static final int events = 0x7f070000;
		public static final int home = 0x7f070001;
		public static final int incidentes = 0x7f070002;
		public static final int linearlayout_fragment = 0x7f070003;
		public static final int list_customview = 0x7f070004;
		public static final int listview_fragment = 0x7f070005;
		public static final int main = 0x7f070006;
		public static final int main_bonito = 0x7f070007;
		public static final int messages = 0x7f070008;
		public static final int mme = 0x7f070009;
		public static final int popup = 0x7f07000a;
		public static final int progress_layout = 0x7f07000b;
		public static final int schedules = 0x7f07000c;
		public static final int zincro = 0x7f07000d;
	}
	public static final class mipmap {
		public static final int ic_launcher = 0x7f080000;
	}
	public static final class string {
		public static final int add = 0x7f090000;
		public static final int app_name = 0x7f090001;
		public static final int common_google_play_services_api_unavailable_text = 0x7f090002;
		public static final int common_google_play_services_enable_button = 0x7f090003;
		public static final int common_google_play_services_enable_text = 0x7f090004;
		public static final int common_google_play_services_enable_title = 0x7f090005;
		public static final int common_google_play_services_install_button = 0x7f090006;
		public static final int common_google_play_services_install_text_phone = 0x7f090007;
		public static final int common_google_play_services_install_text_tablet = 0x7f090008;
		public static final int common_google_play_services_install_title = 0x7f090009;
		public static final int common_google_play_services_invalid_account_text = 0x7f09000a;
		public static final int common_google_play_services_invalid_account_title = 0x7f09000b;
		public static final int common_google_play_services_network_error_text = 0x7f09000c;
		public static final int common_google_play_services_network_error_title = 0x7f09000d;
		public static final int common_google_play_services_notification_ticker = 0x7f09000e;
		public static final int common_google_play_services_resolution_required_text = 0x7f09000f;
		public static final int common_google_play_services_resolution_required_title = 0x7f090010;
		public static final int common_google_play_services_restricted_profile_text = 0x7f090011;
		public static final int common_google_play_services_restricted_profile_title = 0x7f090012;
		public static final int common_google_play_services_sign_in_failed_text = 0x7f090013;
		public static final int common_google_play_services_sign_in_failed_title = 0x7f090014;
		public static final int common_google_play_services_unknown_issue = 0x7f090015;
		public static final int common_google_play_services_unsupported_text = 0x7f090016;
		public static final int common_google_play_services_unsupported_title = 0x7f090017;
		public static final int common_google_play_services_update_button = 0x7f090018;
		public static final int common_google_play_services_update_text = 0x7f090019;
		public static final int common_google_play_services_update_title = 0x7f09001a;
		public static final int common_google_play_services_updating_text = 0x7f09001b;
		public static final int common_google_play_services_updating_title = 0x7f09001c;
		public static final int common_google_play_services_wear_update_text = 0x7f09001d;
		public static final int common_open_on_phone = 0x7f09001e;
		public static final int common_signin_button_text = 0x7f09001f;
		public static final int common_signin_button_text_long = 0x7f090020;
		public static final int default_web_client_id = 0x7f090021;
		public static final int delete_image = 0x7f090022;
		public static final int firebase_database_url = 0x7f090023;
		public static final int gcm_defaultSenderId = 0x7f090024;
		public static final int google_api_key = 0x7f090025;
		public static final int google_app_id = 0x7f090026;
		public static final int google_crash_reporting_api_key = 0x7f090027;
		public static final int google_storage_bucket = 0x7f090028;
		public static final int hello = 0x7f090029;
		public static final int imageview = 0x7f09002a;
		public static final int loadmore = 0x7f09002b;
		public static final int project_id = 0x7f09002c;
		public static final int remove = 0x7f09002d;
	}
}
