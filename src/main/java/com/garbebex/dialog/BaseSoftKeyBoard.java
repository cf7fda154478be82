/*
 * An on-screen keyboard panel whose digit and letter keys are shuffled each time one is
 * constructed; key presses go to an InputKeyListener. initKey fills keyMap with 50 positions: 0 is
 * the backtick, 1–10 are shuffled digits, 11–20 are the other symbols, 21–46 are shuffled letters,
 * then Shift at 47, a blank key at 48 and back at 49. It also fills keyShiftMap with each key's
 * shifted character. initLayout places the keys in rows of 11 using absolute bounds, and Shift
 * toggles isShift, relabels the buttons and makes onKeyAction send shifted characters.
 */
package com.garbebex.dialog;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;

//软键盘
public class BaseSoftKeyBoard extends JPanel {

	private static final long serialVersionUID = -2241982739345410660L;
	private static final String keynum = "1234567890"; // 数字键
	private static final String keynumshift = "!@#$%^&*()";
	private static final String keyeng = "qwertyuiopasdfghjklzxcvbnm"; // 英文键
	private static final String keyengshift = "QWERTYUIOPASDFGHJKLZXCVBNM";
	private static final String keysymbol = "`-=\\[];',./"; // 符号键
	private static final String keysymbolshift = "~_+|{}:\"<>?";
	private static final String keyback = "<-back"; // 回退键
	private static final String Shift = "Shift"; // 转换

	private List<Integer> randomset = new ArrayList<Integer>();
	private Random rd = new Random();
	private Map<Integer, String> keyMap = new HashMap<Integer, String>(); // 随机位数映射顺序
	private Map<String, JButton> keyJButtonMap = new HashMap<String, JButton>();
	private Map<String, String> keyShiftMap = new HashMap<String, String>(); // 转Shift键　

	private int BUTTON_KEYBOARD_WIDTH ;
	private InputKeyListener listener;
	private boolean isShift = false;

	public BaseSoftKeyBoard(int windowWidth,InputKeyListener listener) {
		super();
		this.listener = listener;
		// Each key is one eleventh of the width; a width of 550 gives 50 pixels.
		BUTTON_KEYBOARD_WIDTH = windowWidth/11;
		// 5 行按键
		this.setSize(new Dimension(windowWidth, Commons.BUTTON_KEYBOARD_HEIGHT * 5));
		this.setLayout(null);
		// initKey must run before initLayout, because the layout walks keyMap.
		initKey();
		initLayout();

	}

	private void initLayout() {
		int x = 0;
		int y = 0;
		keyJButtonMap = new HashMap<String, JButton>();
		for (int i = 0; i < keyMap.size(); i++) {
			String key = keyMap.get(i);
			JButton button = new JButton();
			button.setFont(new Font("", Font.PLAIN, 12));
			button.setText(key);
			button.setMargin(new Insets(0, 0, 0, 0));//取消默认边距
			button.setFocusPainted(false);//取消焦点绘制
			// y moves down one row every 11 keys: indices 0–10 go on row 0, 11–21 on row 1, and
			// 44–49 on row 4.
			y = (i != 0 && i % 11 == 0) ? y + Commons.BUTTON_KEYBOARD_HEIGHT : y;// 设置Y轴

			if (i <= 46) {
				button.setPreferredSize(new Dimension(BUTTON_KEYBOARD_WIDTH,
						Commons.BUTTON_KEYBOARD_HEIGHT));
				// x is the key width times i mod 11; for example, i = 25 lands in column 3.
				x = (i != 0 && i % 11 == 0) ? 0 : (BUTTON_KEYBOARD_WIDTH * (i - i / 11 * 11));// 重设X轴
				button.setBounds(x, y, BUTTON_KEYBOARD_WIDTH,
						Commons.BUTTON_KEYBOARD_HEIGHT);
			} else if (i == 47) {// Shift键
				button.setPreferredSize(new Dimension(BUTTON_KEYBOARD_WIDTH * 3,
						Commons.BUTTON_KEYBOARD_HEIGHT));
				// 47 mod 11 = 3, so Shift starts at column 3 after keys 44–46 and is three keys
				// wide.
				x = (i != 0 && i % 11 == 0) ? 0 : (BUTTON_KEYBOARD_WIDTH * (i - i / 11 * 11));// 重设X轴
				button.setBounds(x, y,
						BUTTON_KEYBOARD_WIDTH * 3,
						Commons.BUTTON_KEYBOARD_HEIGHT);
			} else if (i == 48) {// 间隔
				button.setPreferredSize(new Dimension(BUTTON_KEYBOARD_WIDTH * 3,
						Commons.BUTTON_KEYBOARD_HEIGHT));
				// The blank key follows Shift at column 6 and is three keys wide.
				x = x + BUTTON_KEYBOARD_WIDTH * 3;// 重设X轴
				button.setBounds(x, y,
						BUTTON_KEYBOARD_WIDTH * 3,
						Commons.BUTTON_KEYBOARD_HEIGHT);
			} else if (i == 49) {// back键
				button.setPreferredSize(new Dimension(BUTTON_KEYBOARD_WIDTH * 2,
						Commons.BUTTON_KEYBOARD_HEIGHT));
				// Back starts at column 9 and is two keys wide, ending at the full row width of 11
				// keys.
				x = x + BUTTON_KEYBOARD_WIDTH * 3;// 重设X轴
				button.setBounds(x, y,
						BUTTON_KEYBOARD_WIDTH * 2,
						Commons.BUTTON_KEYBOARD_HEIGHT);
			}
			// Each listener gets the unshifted label; the shift mapping is applied later in
			// onKeyAction.
			button.addActionListener(new KeyBoardListener(this, key));
			this.setBorder(BorderFactory.createEmptyBorder());
			this.add(button);
			// Keyed by the unshifted label, which doShift uses to find and relabel each button.
			keyJButtonMap.put(key, button);
		}

	}

	// 初始化键盘及随机顺序
	private void initKey() {

		keyShiftMap = new HashMap<String, String>();
		for (int i = 0; i < keynum.length(); i++) {
			keyShiftMap.put(String.valueOf(keynum.charAt(i)),
					String.valueOf(keynumshift.charAt(i)));
		}
		for (int i = 0; i < keysymbol.length(); i++) {
			keyShiftMap.put(String.valueOf(keysymbol.charAt(i)),
					String.valueOf(keysymbolshift.charAt(i)));
		}
		for (int i = 0; i < keyeng.length(); i++) {
			keyShiftMap.put(String.valueOf(keyeng.charAt(i)),
					String.valueOf(keyengshift.charAt(i)));
		}
		// 随机生成数字键、英文键顺序
		keyMap = new HashMap<Integer, String>();
		// The backtick is fixed at position 0, and the other symbols are fixed at 11–20; only
		// digits and letters are shuffled.
		keyMap.put(0, String.valueOf(keysymbol.charAt(0)));

		String keynums = initKeySet(keynum);
		for(int i = 0; i < keynums.length(); i++){
			keyMap.put(i + 1, String.valueOf(keynums.charAt(i)));
		}
		for (int i = 1; i < keysymbol.length(); i++) {
			keyMap.put(i + 10, String.valueOf(keysymbol.charAt(i)));
		}

		String keyengs = initKeySet(keyeng);
		for (int i = 0; i < keyengs.length(); i++) {
			keyMap.put(i + 21, String.valueOf(keyengs.charAt(i)));
		}

		keyMap.put(47, Shift);
		keyMap.put(48, "");
		keyMap.put(49, keyback);

	}

	private String initKeySet(String key) {

		// randomNum leaves a permutation of 0..length-1 in randomset, and the chars are read in
		// that order; for "123" with [2,0,1] the result is "312".
		randomNum(key.length());
		StringBuilder sb = new StringBuilder();
		if (randomset == null || randomset.size() <= 0)
			return sb.toString();
		for (Integer i : randomset) {
			sb.append(String.valueOf(key.charAt(i)));
		}
		return sb.toString();
	}

	// length 之内的不重复随机排列
	private void randomNum(int length) {

		randomset = new ArrayList<Integer>();
		// Draws again until it gets a number not used yet, so later draws for the 26 letters often
		// repeat; a length of 0 returns an empty list.
		while (randomset.size() < length) {
			int num = rd.nextInt(length);
			if (contains(num))
				continue;
			randomset.add(num);
		}
	}

	private boolean contains(int num) {

		if (randomset == null || randomset.size() <= 0)
			return false;
		for (Integer i : randomset) {
			if (i == num) {
				return true;
			}
		}
		return false;

	}

	public void onKeyAction(String key) { // 触屏点击某键响应的动作

		// Matches either "<-back" or its upper-case form; the button sends the lower-case form.
		if (key.equals(keyback.toLowerCase())|| key.equals(keyback.toUpperCase())) {
			if (listener != null)
				listener.deleteCharAt();
			return;
		}

		if (key.equals(Shift)) {
			doShift();
			return;
		}

		if (listener != null)
			listener.onTouchKey(isShift && keyShiftMap.containsKey(key) ? keyShiftMap.get(key) : key);
	}

	// 转大小写
	private void doShift() {
		if (isShift) {
			isShift = false;
			Set<String> keyset = keyJButtonMap.keySet();
			for (Iterator<String> iterator = keyset.iterator(); iterator.hasNext();) {
				String key = iterator.next();
				// Puts each label back to its unshifted character; Shift, back and the blank key
				// keep their labels either way.
				keyJButtonMap.get(key).setText(key);
			}
		} else {
			isShift = true;
			Set<String> keyset = keyJButtonMap.keySet();
			for (Iterator<String> iterator = keyset.iterator(); iterator.hasNext();) {
				String key = iterator.next();
				if (keyShiftMap.containsKey(key)) {
					keyJButtonMap.get(key).setText(keyShiftMap.get(key));
				}
			}
		}
	}

	// 重置为非Shift状态
	private void clearCache() {
		// Forcing isShift to true before the toggle always ends in the unshifted state with the
		// plain labels.
		isShift = true;
		doShift();
	}

}
