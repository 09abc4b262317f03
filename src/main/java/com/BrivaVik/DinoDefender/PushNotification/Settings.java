package com.BrivaVik.DinoDefender.PushNotification;

public class Settings {
	
	/**
	 * Also used as the target package for the alarm broadcast and for the service started from
	 * Unity, so it must match the installed package.
	 */
	public final static String GAMEPACKAGETOCALL = "com.BrivaVik.DinoDefender";

	public static String app_name = "AlertTest";
	

	

	// localization


	// english

	public static String push_body = "You are about to be eaten, defend yourself!";

	/**
	 * Suffixes are matched against Locale.getLanguage(), e.g. "de" gives push_headline_de and
	 * push_body_de.
	 */
	public static String push_body_de = "Du wirst gleich gefressen, verteidige dich!";

    public static String push_headline = "Dinos incoming!";

    public static String push_headline_de = "Die Dinos kommen!";

	// french

	public static String push_body_fr = "Vous êtes sur le point d'être mangé, vous défendre!";

	public static String push_headline_fr = "Dinos entrant!";


	// chinese

	public static String push_body_zh = "您将要被吃掉，保卫自己！";

	public static String push_headline_zh = "恐龙来袭！";


	// italian

	public static String push_body_it = "Si sta per essere mangiato, difendersi!";

	public static String push_headline_it = "Dinos in arrivo!";


	// japanese

	public static String push_body_ja = "あなたが食べることがしようとしている、自分自身を守る！";

	public static String push_headline_ja = "ディノスは、入ってくる！";


	// korean

	public static String push_body_ko = "당신은 먹을 수하려고, 자신을 방어!";

	public static String push_headline_ko = "디노가 온다!";


	// netherlands

	public static String push_body_nl = "U staat op het punt om te worden opgegeten, verdedig jezelf!";

	public static String push_headline_nl = "Dinos inkomende!";


	// polish

	public static String push_body_pl = "Masz zamiar być spożywane, bronić!";

	public static String push_headline_pl = "Dinos przychodzące!";


	// pt_pt

	public static String push_body_pt = "Você está prestes a ser comido, se defender!";

	public static String push_headline_pt = "Dinos de entrada!";


	// russian

	public static String push_body_ru = "Вы собираетесь съесть, защитить себя!";

	public static String push_headline_ru = "Динос входящие!";


	// spanish

	public static String push_body_es = "Usted está a punto de ser comido, defenderte!";

	public static String push_headline_es = "Dinos entrante!";


	// turkish

	public static String push_body_tr = "Sen yemiş olmak üzeresiniz, kendini savunmak!";

	public static String push_headline_tr = "Dinos gelen!";
	


	/**
	 * Shared with UnityInterface.getMSSinceLastPlayed; renaming loses the stored time.
	 */
	public static String last_played_shared_pref_id = "DINODEFENDER_LAST_PLAYED";
	public static String shared_pref_id = "DINODEFENDER_PREF_ID";

	
	// minimun time between two push messages in hours
	public static String push_time_hours= "48";
	
	
	//when quitting the game, after how many hours shall the alarm manager recheck to trigger the push
	public static String alarm_interval_hours= "3";
	//when booting device how many hours shall the game wait for the first push message time check
	public static String alarm_init_offset_hours= "12";
	

	// when does the push appear on a weekly basis? 1 is yes, 0 is no
	public static String showSun = "1";
	/**
	 * Read as integers by checkDay; only "1" enables the day.
	 */
	public static String showMon  = "0";
	public static String showTue = "0";
	public static String showWed = "0";
	public static String showThu = "0";
	public static String showFri = "1";
	public static String showSat = "1";
	
	// decides whether debug functions should be enabled -  time counts in seconds instead of hours, alarm intervals in minutes
	//release value is false
	public static boolean DEBUG = false;
	
}
