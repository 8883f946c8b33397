package jp.rendalio.mephotowidget2;

/**
 * TODO: <pre>
 * 
 * EnvironmentConstants - 변수의 기능분리를 위해 최상위 클라스를 만듬
 * 
 * Variables
 * ---------
 * 
 * 		+ Analog / Digital 시계 이름 
 * 
 * </pre>
 */
public class EnvironmentConstants {

	final public static String analogClockName01 = "clock01";
	final public static String analogClockName02 = "clock02";
	final public static String analogClockName03 = "clock03";
	final public static String analogClockName04 = "clock04";
	final public static String analogClockName05 = "clock05";
	final public static String analogClockName06 = "clock06";

	final public static String digitalClockName01 = "digitalclock01";
	final public static String digitalClockName02 = "digitalclock02";

}
