package net.jallanor.anysupport.filetransfer;

import java.util.Comparator;

/**
 * Orders strings by the group of their first character: Hangul, then Latin letters, then digits,
 * then everything else. Inside a group only the first character counts, case-insensitively, so
 * "apple" and "Avocado" compare equal. Strings must be non-empty, since charAt(0) throws
 * otherwise.
 */
public class NomalComparator implements Comparator<String> {
	
	@Override
	public int compare(String l, String r) {
		if (isHangul(l)) {
			if (isHangul(r)) {
				return generalCompare(l, r);
			}
			
			return -1;
		} else if (isAlphabat(l)) {
			if (isHangul(r)) {
				return 1;
			} else if (isAlphabat(r)) {
				return generalCompare(l, r);
			}
			
			return -1;
		} else if (isNumber(l)) {
			if (isHangul(r)) {
				return 1;
			} else if (isAlphabat(r)) {
				return 1;
			} else if (isNumber(r)) {
				return generalCompare(l, r);
			}
			
			return -1;
		} else {
			if (isEtc(r)) {
				return generalCompare(l, r);
			}
			
			return 1;
		}
	}
	
	public static int generalCompare(String l, String r) {
		// Example: 'a' and 'B' become 'A' (65) and 'B' (66), so the result is -1.
		char cval_l = Character.toUpperCase(l.charAt(0));
		char cval_r = Character.toUpperCase(r.charAt(0));
		
		if (cval_l > cval_r) {
			return 1;
		} else if (cval_r > cval_l) {
			return -1;
		}
		
		return 0;
	}
	
	public static boolean isHangul(String s) {
		// hangul
		if (s.charAt(0) >= '가' && s.charAt(0) <= '힣') {
            return true;
        } else {
            return false;
        }
	}
	
	public static boolean isAlphabat(String s) {
		// a-z, A-Z
		if (s.charAt(0) >= 'a' && s.charAt(0) <= 'z') {
            return true;
        } else {
        	if (s.charAt(0) >= 'A' && s.charAt(0) <= 'Z') {
        		return true;
        	}
        	
            return false;
        }
	}
	
	public static boolean isEtc(String s) {
		// hangul, alphabat, number 가 아닌 경우
		if (!isHangul(s) && !isAlphabat(s) && !isNumber(s)) {
			return true;
		}
		
		return false;
	}
	
	public static boolean isNumber(String s) {
		// 0-9
		if (s.charAt(0) >= '0' && s.charAt(0) <= '9') {
            return true;
        } else {
            return false;
        }
	}

}
