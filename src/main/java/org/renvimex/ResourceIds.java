/*
 * Holds a flat table of named int constants and no behaviour: each field ties one name to a
 * distinct number, so other code can refer to an entry by name instead of by number. The values
 * run without gaps from 2131034112 to 2131034565, one more per field in declaration order, which
 * gives 454 fields. Many stems repeat under several prefixes, such as ack, dark_0_ack, dark_1_ack,
 * light_0_ack and light_1_ack, so one stem can be chosen per group by its prefix. Every field is a
 * static final int with a constant initializer, so the Java compiler copies each value into the
 * classes that read it, and a changed value reaches only callers that are compiled again.
 */
package org.renvimex;

/**
 * Declared final, so it cannot be subclassed; with no methods and no explicit constructor, all use
 * goes through the static fields, read as ResourceIds.name with no instance needed.
 */
public final class ResourceIds {


	/**
	 * First and smallest value in the run. Any other field's value is this number plus its offset
	 * in declaration order: alarmact, the next field, is 2131034113, and dark_1, 91 fields further
	 * down, is 2131034112 + 91 = 2131034203. That arithmetic holds only while fields keep their
	 * order and none is inserted or removed.
	 */
	public final static int ack = 2131034112;
	/**
	 * All values are distinct compile-time constants, so any of them can appear together as case
	 * labels in one switch; a repeated value would be rejected there as a duplicate label.
	 */
	public final static int alarmact = 2131034113;
	public final static int alarmchart = 2131034114;
	public final static int alarmchartsvg = 2131034115;
	public final static int alarmoff = 2131034116;
	public final static int alarmon = 2131034117;
	/**
	 * alarms, alarmsjs and alarmstpl share a stem but are three separate values, 2131034118 to
	 * 2131034120; no field is derived from another, so the exact name must be used.
	 */
	public final static int alarms = 2131034118;
	public final static int alarmsjs = 2131034119;
	public final static int alarmstpl = 2131034120;
	public final static int alarmsup = 2131034121;
	public final static int alarmuns = 2131034122;
	public final static int barchart = 2131034123;
	public final static int classfactory = 2131034124;
	/**
	 * First of five names ending in _visutexts, with the prefixes cs, en, ge, jp and zh. They are
	 * spread through the list by prefix rather than kept together, so each must be named on its
	 * own, and another such entry needs a field of its own.
	 */
	public final static int cs_visutexts = 2131034125;
	/**
	 * dark is a lone value; dark_0 equals dark + 1 only because it is declared next, and nothing
	 * else ties the two.
	 */
	public final static int dark = 2131034126;
	/**
	 * Opens a block of 76 dark_0 fields, from dark_0 at 2131034127 to dark_0_xlsx at 2131034202
	 * (202 - 127 + 1 = 76). Some suffixes match an unprefixed stem elsewhere, such as ack or play,
	 * while others, such as delete, edit and lock, have no unprefixed field at all.
	 */
	public final static int dark_0 = 2131034127;
	public final static int dark_0_ack = 2131034128;
	public final static int dark_0_alarmact = 2131034129;
	public final static int dark_0_alarmoff = 2131034130;
	public final static int dark_0_alarmon = 2131034131;
	public final static int dark_0_alarmsup = 2131034132;
	public final static int dark_0_alarmuns = 2131034133;
	public final static int dark_0_delete = 2131034134;
	public final static int dark_0_edit = 2131034135;
	public final static int dark_0_error = 2131034136;
	public final static int dark_0_fast_forward = 2131034137;
	public final static int dark_0_filter = 2131034138;
	public final static int dark_0_help = 2131034139;
	public final static int dark_0_history = 2131034140;
	public final static int dark_0_indicator = 2131034141;
	public final static int dark_0_info = 2131034142;
	public final static int dark_0_interp_cardinal = 2131034143;
	public final static int dark_0_interp_linear = 2131034144;
	public final static int dark_0_interp_step = 2131034145;
	public final static int dark_0_link = 2131034146;
	public final static int dark_0_loading = 2131034147;
	public final static int dark_0_lock = 2131034148;
	public final static int dark_0_logged = 2131034149;
	public final static int dark_0_mem = 2131034150;
	public final static int dark_0_memi = 2131034151;
	public final static int dark_0_memo = 2131034152;
	public final static int dark_0_memx = 2131034153;
	public final static int dark_0_menu_down = 2131034154;
	public final static int dark_0_menu_down_over = 2131034155;
	public final static int dark_0_menu_fit_off = 2131034156;
	public final static int dark_0_menu_fit_on = 2131034157;
	public final static int dark_0_menu_full_off = 2131034158;
	public final static int dark_0_menu_full_on = 2131034159;
	public final static int dark_0_menu_manual_off = 2131034160;
	public final static int dark_0_menu_manual_on = 2131034161;
	public final static int dark_0_menu_origin_off = 2131034162;
	public final static int dark_0_menu_origin_on = 2131034163;
	public final static int dark_0_menu_right = 2131034164;
	public final static int dark_0_menu_right_over = 2131034165;
	public final static int dark_0_msg_error = 2131034166;
	public final static int dark_0_msg_info = 2131034167;
	public final static int dark_0_msg_success = 2131034168;
	public final static int dark_0_msg_warning = 2131034169;
	/**
	 * renvimex_128 sits between msg_warning and navback, which is not strict alphabetical order,
	 * and dark_1, light_0 and light_1 use the same slot. Numbering follows declaration order, so
	 * this placement alone fixes the value at 2131034170.
	 */
	public final static int dark_0_renvimex_128 = 2131034170;
	public final static int dark_0_navback = 2131034171;
	public final static int dark_0_navback_gray = 2131034172;
	public final static int dark_0_navforward = 2131034173;
	public final static int dark_0_navforward_gray = 2131034174;
	public final static int dark_0_no_link = 2131034175;
	public final static int dark_0_notlogged = 2131034176;
	public final static int dark_0_offset_pct = 2131034177;
	public final static int dark_0_offset_stack = 2131034178;
	public final static int dark_0_offset_stream = 2131034179;
	public final static int dark_0_offset_value = 2131034180;
	public final static int dark_0_ok = 2131034181;
	public final static int dark_0_om_bar = 2131034182;
	public final static int dark_0_om_curves = 2131034183;
	public final static int dark_0_om_lines = 2131034184;
	public final static int dark_0_om_percent = 2131034185;
	public final static int dark_0_om_scatter = 2131034186;
	public final static int dark_0_om_stack = 2131034187;
	public final static int dark_0_om_step = 2131034188;
	public final static int dark_0_om_stream = 2131034189;
	public final static int dark_0_online = 2131034190;
	public final static int dark_0_pause = 2131034191;
	public final static int dark_0_play = 2131034192;
	public final static int dark_0_rewind = 2131034193;
	public final static int dark_0_settings = 2131034194;
	public final static int dark_0_skip_to_end = 2131034195;
	public final static int dark_0_skip_to_start = 2131034196;
	public final static int dark_0_sort_asc = 2131034197;
	public final static int dark_0_sort_desc = 2131034198;
	public final static int dark_0_unlock = 2131034199;
	public final static int dark_0_update = 2131034200;
	public final static int dark_0_visuboxinfo = 2131034201;
	public final static int dark_0_xlsx = 2131034202;
	/**
	 * Opens the dark_1 block, with the same 76 suffixes in the same order as dark_0, so each
	 * dark_1 value is the matching dark_0 value plus 76: dark_0_ack 2131034128 + 76 = dark_1_ack
	 * 2131034204, and dark_0_xlsx 2131034202 + 76 = dark_1_xlsx 2131034278.
	 */
	public final static int dark_1 = 2131034203;
	public final static int dark_1_ack = 2131034204;
	public final static int dark_1_alarmact = 2131034205;
	public final static int dark_1_alarmoff = 2131034206;
	public final static int dark_1_alarmon = 2131034207;
	public final static int dark_1_alarmsup = 2131034208;
	public final static int dark_1_alarmuns = 2131034209;
	public final static int dark_1_delete = 2131034210;
	public final static int dark_1_edit = 2131034211;
	public final static int dark_1_error = 2131034212;
	public final static int dark_1_fast_forward = 2131034213;
	public final static int dark_1_filter = 2131034214;
	public final static int dark_1_help = 2131034215;
	public final static int dark_1_history = 2131034216;
	public final static int dark_1_indicator = 2131034217;
	public final static int dark_1_info = 2131034218;
	public final static int dark_1_interp_cardinal = 2131034219;
	public final static int dark_1_interp_linear = 2131034220;
	public final static int dark_1_interp_step = 2131034221;
	public final static int dark_1_link = 2131034222;
	public final static int dark_1_loading = 2131034223;
	public final static int dark_1_lock = 2131034224;
	public final static int dark_1_logged = 2131034225;
	public final static int dark_1_mem = 2131034226;
	public final static int dark_1_memi = 2131034227;
	public final static int dark_1_memo = 2131034228;
	public final static int dark_1_memx = 2131034229;
	public final static int dark_1_menu_down = 2131034230;
	public final static int dark_1_menu_down_over = 2131034231;
	public final static int dark_1_menu_fit_off = 2131034232;
	public final static int dark_1_menu_fit_on = 2131034233;
	public final static int dark_1_menu_full_off = 2131034234;
	public final static int dark_1_menu_full_on = 2131034235;
	public final static int dark_1_menu_manual_off = 2131034236;
	public final static int dark_1_menu_manual_on = 2131034237;
	public final static int dark_1_menu_origin_off = 2131034238;
	public final static int dark_1_menu_origin_on = 2131034239;
	public final static int dark_1_menu_right = 2131034240;
	public final static int dark_1_menu_right_over = 2131034241;
	public final static int dark_1_msg_error = 2131034242;
	public final static int dark_1_msg_info = 2131034243;
	public final static int dark_1_msg_success = 2131034244;
	public final static int dark_1_msg_warning = 2131034245;
	public final static int dark_1_renvimex_128 = 2131034246;
	public final static int dark_1_navback = 2131034247;
	public final static int dark_1_navback_gray = 2131034248;
	public final static int dark_1_navforward = 2131034249;
	public final static int dark_1_navforward_gray = 2131034250;
	public final static int dark_1_no_link = 2131034251;
	public final static int dark_1_notlogged = 2131034252;
	public final static int dark_1_offset_pct = 2131034253;
	public final static int dark_1_offset_stack = 2131034254;
	public final static int dark_1_offset_stream = 2131034255;
	public final static int dark_1_offset_value = 2131034256;
	public final static int dark_1_ok = 2131034257;
	public final static int dark_1_om_bar = 2131034258;
	public final static int dark_1_om_curves = 2131034259;
	public final static int dark_1_om_lines = 2131034260;
	public final static int dark_1_om_percent = 2131034261;
	public final static int dark_1_om_scatter = 2131034262;
	public final static int dark_1_om_stack = 2131034263;
	public final static int dark_1_om_step = 2131034264;
	public final static int dark_1_om_stream = 2131034265;
	public final static int dark_1_online = 2131034266;
	public final static int dark_1_pause = 2131034267;
	public final static int dark_1_play = 2131034268;
	public final static int dark_1_rewind = 2131034269;
	public final static int dark_1_settings = 2131034270;
	public final static int dark_1_skip_to_end = 2131034271;
	public final static int dark_1_skip_to_start = 2131034272;
	public final static int dark_1_sort_asc = 2131034273;
	public final static int dark_1_sort_desc = 2131034274;
	public final static int dark_1_unlock = 2131034275;
	public final static int dark_1_update = 2131034276;
	public final static int dark_1_visuboxinfo = 2131034277;
	public final static int dark_1_xlsx = 2131034278;
	/**
	 * Single unprefixed names resume after the dark blocks; datalogs at 2131034279 is dark_1_xlsx
	 * + 1, which shows that position, not prefix, sets each number.
	 */
	public final static int datalogs = 2131034279;
	public final static int datetimetranslator = 2131034280;
	public final static int effectsnew = 2131034281;
	public final static int en_visutexts = 2131034282;
	public final static int error = 2131034283;
	public final static int fast_forward = 2131034284;
	public final static int filter = 2131034285;
	/**
	 * flexigrid opens 20 fields sharing that stem, ending at flexigridcss. flexigrid_load and
	 * flexigrid_load2 are two separate values, and flexigridcss, written without the underscore,
	 * is not one of the 18 flexigrid_ fields.
	 */
	public final static int flexigrid = 2131034286;
	public final static int flexigrid_bg = 2131034287;
	public final static int flexigrid_btn_sprite = 2131034288;
	public final static int flexigrid_ddn = 2131034289;
	public final static int flexigrid_dn = 2131034290;
	public final static int flexigrid_fhbg = 2131034291;
	public final static int flexigrid_first = 2131034292;
	public final static int flexigrid_hl = 2131034293;
	public final static int flexigrid_last = 2131034294;
	public final static int flexigrid_line = 2131034295;
	public final static int flexigrid_load = 2131034296;
	public final static int flexigrid_load2 = 2131034297;
	public final static int flexigrid_magnifier = 2131034298;
	public final static int flexigrid_next = 2131034299;
	public final static int flexigrid_pack = 2131034300;
	public final static int flexigrid_prev = 2131034301;
	public final static int flexigrid_up = 2131034302;
	public final static int flexigrid_uup = 2131034303;
	public final static int flexigrid_wbg = 2131034304;
	public final static int flexigridcss = 2131034305;
	public final static int ge_visutexts = 2131034306;
	public final static int help = 2131034307;
	public final static int histomodules = 2131034308;
	public final static int history = 2131034309;
	public final static int icon_calendar = 2131034310;
	public final static int icon_settings = 2131034311;
	public final static int interp_cardinal = 2131034312;
	public final static int interp_linear = 2131034313;
	public final static int interp_step = 2131034314;
	public final static int jp_visutexts = 2131034315;
	public final static int jquery = 2131034316;
	/**
	 * jquery_ui and jqueryui differ only by the underscore yet hold different values, 2131034317
	 * and 2131034319, with jquery_ui_style between them; writing one for the other still compiles
	 * but refers to a different entry.
	 */
	public final static int jquery_ui = 2131034317;
	public final static int jquery_ui_style = 2131034318;
	public final static int jqueryui = 2131034319;
	public final static int jsmodulemyalarmschart = 2131034320;
	/**
	 * jsmodulemyalarmschart_kopie is its own entry, one above jsmodulemyalarmschart, and the two
	 * numbers are not interchangeable.
	 */
	public final static int jsmodulemyalarmschart_kopie = 2131034321;
	public final static int jsmodulemybar = 2131034322;
	public final static int jsmodulemypie = 2131034323;
	public final static int jsmodulemytimeline = 2131034324;
	public final static int keepalive = 2131034325;
	/**
	 * light follows the same layout as dark: a lone value, then the numbered blocks light_0 and
	 * light_1.
	 */
	public final static int light = 2131034326;
	/**
	 * Opens the light_0 block, which has 77 fields, one more than each dark block, because it also
	 * declares light_0_refresh_sm. Past that field, light_0 values sit one further from their
	 * dark_0 counterparts: light_0_ack - dark_0_ack = 2131034328 - 2131034128 = 200, while
	 * light_0_xlsx - dark_0_xlsx = 2131034403 - 2131034202 = 201.
	 */
	public final static int light_0 = 2131034327;
	public final static int light_0_ack = 2131034328;
	public final static int light_0_alarmact = 2131034329;
	public final static int light_0_alarmoff = 2131034330;
	public final static int light_0_alarmon = 2131034331;
	public final static int light_0_alarmsup = 2131034332;
	public final static int light_0_alarmuns = 2131034333;
	public final static int light_0_delete = 2131034334;
	public final static int light_0_edit = 2131034335;
	public final static int light_0_error = 2131034336;
	public final static int light_0_fast_forward = 2131034337;
	public final static int light_0_filter = 2131034338;
	public final static int light_0_help = 2131034339;
	public final static int light_0_history = 2131034340;
	public final static int light_0_indicator = 2131034341;
	public final static int light_0_info = 2131034342;
	public final static int light_0_interp_cardinal = 2131034343;
	public final static int light_0_interp_linear = 2131034344;
	public final static int light_0_interp_step = 2131034345;
	public final static int light_0_link = 2131034346;
	public final static int light_0_loading = 2131034347;
	public final static int light_0_lock = 2131034348;
	public final static int light_0_logged = 2131034349;
	public final static int light_0_mem = 2131034350;
	public final static int light_0_memi = 2131034351;
	public final static int light_0_memo = 2131034352;
	public final static int light_0_memx = 2131034353;
	public final static int light_0_menu_down = 2131034354;
	public final static int light_0_menu_down_over = 2131034355;
	public final static int light_0_menu_fit_off = 2131034356;
	public final static int light_0_menu_fit_on = 2131034357;
	public final static int light_0_menu_full_off = 2131034358;
	public final static int light_0_menu_full_on = 2131034359;
	public final static int light_0_menu_manual_off = 2131034360;
	public final static int light_0_menu_manual_on = 2131034361;
	public final static int light_0_menu_origin_off = 2131034362;
	public final static int light_0_menu_origin_on = 2131034363;
	public final static int light_0_menu_right = 2131034364;
	public final static int light_0_menu_right_over = 2131034365;
	public final static int light_0_msg_error = 2131034366;
	public final static int light_0_msg_info = 2131034367;
	public final static int light_0_msg_success = 2131034368;
	public final static int light_0_msg_warning = 2131034369;
	public final static int light_0_renvimex_128 = 2131034370;
	public final static int light_0_navback = 2131034371;
	public final static int light_0_navback_gray = 2131034372;
	public final static int light_0_navforward = 2131034373;
	public final static int light_0_navforward_gray = 2131034374;
	public final static int light_0_no_link = 2131034375;
	public final static int light_0_notlogged = 2131034376;
	public final static int light_0_offset_pct = 2131034377;
	public final static int light_0_offset_stack = 2131034378;
	public final static int light_0_offset_stream = 2131034379;
	public final static int light_0_offset_value = 2131034380;
	public final static int light_0_ok = 2131034381;
	public final static int light_0_om_bar = 2131034382;
	public final static int light_0_om_curves = 2131034383;
	public final static int light_0_om_lines = 2131034384;
	public final static int light_0_om_percent = 2131034385;
	public final static int light_0_om_scatter = 2131034386;
	public final static int light_0_om_stack = 2131034387;
	public final static int light_0_om_step = 2131034388;
	public final static int light_0_om_stream = 2131034389;
	public final static int light_0_online = 2131034390;
	public final static int light_0_pause = 2131034391;
	public final static int light_0_play = 2131034392;
	/**
	 * Only light_0 declares a refresh_sm field; dark_0, dark_1 and light_1 have none, so a lookup
	 * keyed on the suffix refresh_sm finds a match only under light_0. The unprefixed refresh
	 * further down is a separate value.
	 */
	public final static int light_0_refresh_sm = 2131034393;
	public final static int light_0_rewind = 2131034394;
	public final static int light_0_settings = 2131034395;
	public final static int light_0_skip_to_end = 2131034396;
	public final static int light_0_skip_to_start = 2131034397;
	public final static int light_0_sort_asc = 2131034398;
	public final static int light_0_sort_desc = 2131034399;
	public final static int light_0_unlock = 2131034400;
	public final static int light_0_update = 2131034401;
	public final static int light_0_visuboxinfo = 2131034402;
	public final static int light_0_xlsx = 2131034403;
	/**
	 * Opens the light_1 block, with the 76 suffixes of the dark blocks and no refresh_sm. Its
	 * values follow light_0 by 77 for fields declared before refresh_sm, e.g. light_0_play
	 * 2131034392 + 77 = light_1_play 2131034469, and by 76 after it, e.g. light_0_rewind
	 * 2131034394 + 76 = light_1_rewind 2131034470.
	 */
	public final static int light_1 = 2131034404;
	public final static int light_1_ack = 2131034405;
	public final static int light_1_alarmact = 2131034406;
	public final static int light_1_alarmoff = 2131034407;
	public final static int light_1_alarmon = 2131034408;
	public final static int light_1_alarmsup = 2131034409;
	public final static int light_1_alarmuns = 2131034410;
	public final static int light_1_delete = 2131034411;
	public final static int light_1_edit = 2131034412;
	public final static int light_1_error = 2131034413;
	public final static int light_1_fast_forward = 2131034414;
	public final static int light_1_filter = 2131034415;
	public final static int light_1_help = 2131034416;
	public final static int light_1_history = 2131034417;
	public final static int light_1_indicator = 2131034418;
	public final static int light_1_info = 2131034419;
	public final static int light_1_interp_cardinal = 2131034420;
	public final static int light_1_interp_linear = 2131034421;
	public final static int light_1_interp_step = 2131034422;
	public final static int light_1_link = 2131034423;
	public final static int light_1_loading = 2131034424;
	public final static int light_1_lock = 2131034425;
	public final static int light_1_logged = 2131034426;
	public final static int light_1_mem = 2131034427;
	public final static int light_1_memi = 2131034428;
	public final static int light_1_memo = 2131034429;
	public final static int light_1_memx = 2131034430;
	public final static int light_1_menu_down = 2131034431;
	public final static int light_1_menu_down_over = 2131034432;
	public final static int light_1_menu_fit_off = 2131034433;
	public final static int light_1_menu_fit_on = 2131034434;
	public final static int light_1_menu_full_off = 2131034435;
	public final static int light_1_menu_full_on = 2131034436;
	public final static int light_1_menu_manual_off = 2131034437;
	public final static int light_1_menu_manual_on = 2131034438;
	public final static int light_1_menu_origin_off = 2131034439;
	public final static int light_1_menu_origin_on = 2131034440;
	public final static int light_1_menu_right = 2131034441;
	public final static int light_1_menu_right_over = 2131034442;
	public final static int light_1_msg_error = 2131034443;
	public final static int light_1_msg_info = 2131034444;
	public final static int light_1_msg_success = 2131034445;
	public final static int light_1_msg_warning = 2131034446;
	public final static int light_1_renvimex_128 = 2131034447;
	public final static int light_1_navback = 2131034448;
	public final static int light_1_navback_gray = 2131034449;
	public final static int light_1_navforward = 2131034450;
	public final static int light_1_navforward_gray = 2131034451;
	public final static int light_1_no_link = 2131034452;
	public final static int light_1_notlogged = 2131034453;
	public final static int light_1_offset_pct = 2131034454;
	public final static int light_1_offset_stack = 2131034455;
	public final static int light_1_offset_stream = 2131034456;
	public final static int light_1_offset_value = 2131034457;
	public final static int light_1_ok = 2131034458;
	public final static int light_1_om_bar = 2131034459;
	public final static int light_1_om_curves = 2131034460;
	public final static int light_1_om_lines = 2131034461;
	public final static int light_1_om_percent = 2131034462;
	public final static int light_1_om_scatter = 2131034463;
	public final static int light_1_om_stack = 2131034464;
	public final static int light_1_om_step = 2131034465;
	public final static int light_1_om_stream = 2131034466;
	public final static int light_1_online = 2131034467;
	public final static int light_1_pause = 2131034468;
	public final static int light_1_play = 2131034469;
	public final static int light_1_rewind = 2131034470;
	public final static int light_1_settings = 2131034471;
	public final static int light_1_skip_to_end = 2131034472;
	public final static int light_1_skip_to_start = 2131034473;
	public final static int light_1_sort_asc = 2131034474;
	public final static int light_1_sort_desc = 2131034475;
	public final static int light_1_unlock = 2131034476;
	public final static int light_1_update = 2131034477;
	public final static int light_1_visuboxinfo = 2131034478;
	public final static int light_1_xlsx = 2131034479;
	/**
	 * Unprefixed names resume here; link and no_link, like logged and online, are separate values
	 * with no numeric relation beyond their place in the list.
	 */
	public final static int link = 2131034480;
	public final static int loading = 2131034481;
	public final static int logged = 2131034482;
	public final static int maintools = 2131034483;
	public final static int mem = 2131034484;
	public final static int memi = 2131034485;
	public final static int memo = 2131034486;
	public final static int memx = 2131034487;
	public final static int moment = 2131034488;
	public final static int mycsvparser = 2131034489;
	public final static int myhistoryclass = 2131034490;
	public final static int myscadavisumodules = 2131034491;
	public final static int no_link = 2131034492;
	public final static int numberformatter = 2131034493;
	/**
	 * offset_pct to offset_value and om_bar to om_stream are the unprefixed forms of suffixes that
	 * also appear in each dark and light block and again under trend_; each form, prefixed or not,
	 * has its own value.
	 */
	public final static int offset_pct = 2131034494;
	public final static int offset_stack = 2131034495;
	public final static int offset_stream = 2131034496;
	public final static int offset_value = 2131034497;
	public final static int ok = 2131034498;
	public final static int om_bar = 2131034499;
	public final static int om_curves = 2131034500;
	public final static int om_lines = 2131034501;
	public final static int om_percent = 2131034502;
	public final static int om_scatter = 2131034503;
	public final static int om_stack = 2131034504;
	public final static int om_step = 2131034505;
	public final static int om_stream = 2131034506;
	public final static int online = 2131034507;
	public final static int onlinecharts = 2131034508;
	public final static int pause = 2131034509;
	public final static int piechart = 2131034510;
	public final static int play = 2131034511;
	/**
	 * refresh has no dark_ or light_ counterpart with the same suffix; the nearest,
	 * light_0_refresh_sm, uses a different suffix and value.
	 */
	public final static int refresh = 2131034512;
	public final static int rewind = 2131034513;
	/**
	 * showlast_off and showlast_on are adjacent at 2131034514 and 2131034515, but as with the
	 * menu_*_off and menu_*_on pairs, only their order links them in this table.
	 */
	public final static int showlast_off = 2131034514;
	public final static int showlast_on = 2131034515;
	public final static int showtable = 2131034516;
	public final static int showview = 2131034517;
	public final static int simplesvgjs = 2131034518;
	public final static int skip_to_end = 2131034519;
	public final static int skip_to_start = 2131034520;
	public final static int sort_asc = 2131034521;
	public final static int sort_desc = 2131034522;
	public final static int style = 2131034523;
	public final static int svganimations = 2131034524;
	public final static int testvisu = 2131034525;
	/**
	 * Opens 25 trend_ fields, ending at trend_rickshaw_style. trend_interp_*, trend_offset_* and
	 * trend_om_* reuse the suffixes of the interp_, offset_ and om_ stems, while the other trend_
	 * names share no suffix with any field outside this run.
	 */
	public final static int trend_d3 = 2131034526;
	public final static int trend_detail = 2131034527;
	public final static int trend_extensions = 2131034528;
	public final static int trend_extensions_style = 2131034529;
	public final static int trend_graph = 2131034530;
	public final static int trend_histotrend = 2131034531;
	public final static int trend_interp_cardinal = 2131034532;
	public final static int trend_interp_linear = 2131034533;
	public final static int trend_interp_step = 2131034534;
	public final static int trend_json = 2131034535;
	public final static int trend_legend = 2131034536;
	public final static int trend_offset_pct = 2131034537;
	public final static int trend_offset_stack = 2131034538;
	public final static int trend_offset_stream = 2131034539;
	public final static int trend_offset_value = 2131034540;
	public final static int trend_om_bar = 2131034541;
	public final static int trend_om_curves = 2131034542;
	public final static int trend_om_lines = 2131034543;
	public final static int trend_om_percent = 2131034544;
	public final static int trend_om_scatter = 2131034545;
	public final static int trend_om_stack = 2131034546;
	public final static int trend_om_step = 2131034547;
	public final static int trend_om_stream = 2131034548;
	public final static int trend_rickshaw = 2131034549;
	public final static int trend_rickshaw_style = 2131034550;
	public final static int visu = 2131034551;
	public final static int visu_androidcss = 2131034552;
	public final static int visu_androidjs = 2131034553;
	/**
	 * visu_androidjs and visu_androidjs_old are two values, 2131034553 and 2131034554, and each
	 * name resolves only to its own number.
	 */
	public final static int visu_androidjs_old = 2131034554;
	public final static int visu_comlayer = 2131034555;
	public final static int visu_pc = 2131034556;
	public final static int visuall = 2131034557;
	public final static int visuboxinfo = 2131034558;
	public final static int visudialogs = 2131034559;
	public final static int visuinfo = 2131034560;
	public final static int visulibs = 2131034561;
	public final static int visulibs_andrspecific = 2131034562;
	/**
	 * welcome_files_icon_renvimex_128 ends with the same renvimex_128 suffix as the four themed
	 * block fields, but it belongs to none of the dark_ or light_ blocks and has its own value.
	 */
	public final static int welcome_files_icon_renvimex_128 = 2131034563;
	public final static int xlsx = 2131034564;
	/**
	 * Last and largest value: 2131034565 = 2131034112 + 453, which matches 454 fields with no gap
	 * or repeat. It is below Integer.MAX_VALUE (2147483647), so every field here is a positive
	 * int.
	 */
	public final static int zh_visutexts = 2131034565;


}
