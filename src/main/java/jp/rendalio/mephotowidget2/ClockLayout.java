package jp.rendalio.mephotowidget2;

import java.util.HashMap;
import java.util.Map;

/**
 * TODO: <pre>
 * 
 *  ClockLayout - Internal XML와 App Widget의 layout에 대한 matching 정보 처리를 위한 클라스
 *  
 *  Variables
 *  ---------
 *  
 *  		+ private String colorDefalut  = ""
 *  
 *  		+ private String checkColor    = ""
 *  
 *  		+ private layouts = HashMap 작성
 * 
 * </pre>
 */
public class ClockLayout {
	
	// 변수리스트 초기화 
	private String colorDefalut  = "";
	private String checkColor    = "";
	private Map<String, Integer> layouts = new HashMap<String, Integer>();
		
	/**
	 * TODO: ClockLayout method
	 * @param
	 * 		  arg_defaultLayout   = 기본 Layout 
	 */
	public ClockLayout(String arg_defaultLayout) {
		// Only analogClockName01 is registered; every other id gets the default layout's.
		colorDefalut      = arg_defaultLayout;
		layouts.put(EnvironmentConstants.analogClockName01, R.layout.appwidget_analogclock01);
	}
	
	/**
	 * TODO: getLayout method
	 * @param
	 * 		  arg_id = setting ID
	 * @return : ID에 의해서 생성된 Layout의 ID를 return 
	 */
	public int getLayout(String arg_id) {
		Integer layout = layouts.get(arg_id);
		if (layout == null) {
			// an id not put in the constructor falls back to the default layout, or to the first
			// analog clock when the default is not registered either
			layout = layouts.containsKey(colorDefalut) ? layouts.get(colorDefalut) : R.layout.appwidget_analogclock01;
		}
		return layout;
	}
}
