/*
 * Defines the task identifiers and result tags that link a request to the screen that shows it.
 * The int ids choose the API call in NineYaoService.doTask and travel as Message.what to its
 * handler. The String tags are passed to a screen's refresh method so the screen can tell which
 * result has arrived.
 */
package com.eldera.android.qulishi.http;

/**
 * @desc 任务类型
 * 
 */
public class TaskType {
	/**
	 * Ids run from 0 to 35 with no gaps or duplicates. A new id needs a case in both switches in
	 * NineYaoService, or its result is silently dropped.
	 */
	public static final int TASK_GETWHEELLIST = 0;
	public static final int TASK_GETSYARTICLELIST = 1;
	/**
	 * The numbering does not follow the names. The first article list is 2, and lists 2 through 25
	 * take values 5 through 28, after the two article-info ids.
	 */
	public static final int TASK_GETARTICLELIST = 2;
	/**
	 * 3 and 4 both call getArticleInfo. They differ only in the screen that receives the result.
	 */
	public static final int TASK_GETARTICLEINFO = 3;
	public static final int TASK_GETARTICLEINFOTOPUSH = 4;
	public static final int TASK_GETARTICLELIST2 = 5;
	public static final int TASK_GETARTICLELIST3 = 6;
	public static final int TASK_GETARTICLELIST4 = 7;
	public static final int TASK_GETARTICLELIST5 = 8;
	public static final int TASK_GETARTICLELIST6 = 9;
	public static final int TASK_GETARTICLELIST7 = 10;
	public static final int TASK_GETARTICLELIST8 = 11;
	public static final int TASK_GETARTICLELIST9 = 12;
	public static final int TASK_GETARTICLELIST10 = 13;
	public static final int TASK_GETARTICLELIST11 = 14;
	public static final int TASK_GETARTICLELIST12 = 15;
	public static final int TASK_GETARTICLELIST13 = 16;
	public static final int TASK_GETARTICLELIST14 = 17;
	public static final int TASK_GETARTICLELIST15 = 18;
	public static final int TASK_GETARTICLELIST16 = 19;
	public static final int TASK_GETARTICLELIST17 = 20;
	public static final int TASK_GETARTICLELIST18 = 21;
	public static final int TASK_GETARTICLELIST19 = 22;
	public static final int TASK_GETARTICLELIST20 = 23;
	public static final int TASK_GETARTICLELIST21 = 24;
	public static final int TASK_GETARTICLELIST22 = 25;
	public static final int TASK_GETARTICLELIST23 = 26;
	public static final int TASK_GETARTICLELIST24 = 27;
	public static final int TASK_GETARTICLELIST25 = 28;
	/**
	 * 29 and 31 make the same update request, routed to different screens.
	 */
	public static final int TASK_CHECKUPDATE = 29;
	public static final int TASK_TICKLING = 30;
	public static final int TASK_CHECKUPDATE2 = 31;
	/**
	 * 32 to 35 are two comment pairs. The even id posts a comment and the odd id fetches comments;
	 * 32 and 33 go to one screen, 34 and 35 to another.
	 */
	public static final int TASK_COMMENT = 32;
	public static final int TASK_GETCOMMENT = 33;
	public static final int TASK_COMMENT2 = 34;
	public static final int TASK_GETCOMMENT2 = 35;
	
	/**
	 * Each tag's value spells its own constant name. A tag is sent only alongside the matching
	 * TASK_ id.
	 */
	public static final String REF_GETWHEELLIST="REF_GETWHEELLIST";
	public static final String REF_GETSYARTICLELIST="REF_GETSYARTICLELIST";
	/**
	 * Reaches the screen whose simple name is exactly ListFragment.
	 */
	public static final String REF_GETARTICLELIST="REF_GETARTICLELIST";
	/**
	 * Used for article info on the fragment-activity screen. The push variant below goes to the
	 * plain activity screen.
	 */
	public static final String REF_GETARTICLEINFO="REF_GETARTICLEINFO";
	public static final String REF_GETARTICLEINFOTOPUSH="REF_GETARTICLEINFOTOPUSH";
	public static final String REF_GETARTICLELIST2="REF_GETARTICLELIST2";
	public static final String REF_GETARTICLELIST3="REF_GETARTICLELIST3";
	public static final String REF_GETARTICLELIST4="REF_GETARTICLELIST4";
	public static final String REF_GETARTICLELIST5="REF_GETARTICLELIST5";
	public static final String REF_GETARTICLELIST6="REF_GETARTICLELIST6";
	public static final String REF_GETARTICLELIST7="REF_GETARTICLELIST7";
	public static final String REF_GETARTICLELIST8="REF_GETARTICLELIST8";
	public static final String REF_GETARTICLELIST9="REF_GETARTICLELIST9";
	public static final String REF_GETARTICLELIST10="REF_GETARTICLELIST10";
	public static final String REF_GETARTICLELIST11="REF_GETARTICLELIST11";
	public static final String REF_GETARTICLELIST12="REF_GETARTICLELIST12";
	public static final String REF_GETARTICLELIST13="REF_GETARTICLELIST13";
	public static final String REF_GETARTICLELIST14="REF_GETARTICLELIST14";
	public static final String REF_GETARTICLELIST15="REF_GETARTICLELIST15";
	public static final String REF_GETARTICLELIST16="REF_GETARTICLELIST16";
	public static final String REF_GETARTICLELIST17="REF_GETARTICLELIST17";
	public static final String REF_GETARTICLELIST18="REF_GETARTICLELIST18";
	public static final String REF_GETARTICLELIST19="REF_GETARTICLELIST19";
	public static final String REF_GETARTICLELIST20="REF_GETARTICLELIST20";
	public static final String REF_GETARTICLELIST21="REF_GETARTICLELIST21";
	public static final String REF_GETARTICLELIST22="REF_GETARTICLELIST22";
	public static final String REF_GETARTICLELIST23="REF_GETARTICLELIST23";
	public static final String REF_GETARTICLELIST24="REF_GETARTICLELIST24";
	public static final String REF_GETARTICLELIST25="REF_GETARTICLELIST25";
	/**
	 * Update results carry one of two tags depending on the screen that receives them.
	 */
	public static final String REF_CHECKUPDATE="REF_CHECKUPDATE";
	public static final String REF_TICKLING="REF_TICKLING";
	public static final String REF_CHECKUPDATE2="REF_CHECKUPDATE2";
	/**
	 * The comment tags are delivered alongside ids 32 to 35.
	 */
	public static final String REF_COMMENT="REF_COMMENT";
	public static final String REF_GETCOMMENT="REF_GETCOMMENT";
	public static final String REF_COMMENT2="REF_COMMENT2";
	public static final String REF_GETCOMMENT2="REF_GETCOMMENT2";
}
