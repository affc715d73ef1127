/*
 * Orders strings by their first character alone, in four groups: Hangul syllables first, then
 * ASCII letters, then ASCII digits, then everything else. compare finds the group of each side
 * with the static tests and calls generalCompare only when both sides fall in the same group;
 * otherwise the fixed group order decides. Every test reads charAt(0), so an empty string throws.
 */
package net.jallanor.anysupport.filetransfer;

import java.util.Comparator;

public class NomalComparator implements Comparator<String> {
	
	@Override
	public int compare(String left, String right) {
		if (isHangul(left)) {
			if (isHangul(right)) {
				return generalCompare(left, right);
			}
			
			return -1;
		} else if (isAlphabat(left)) {
			if (isHangul(right)) {
				return 1;
			} else if (isAlphabat(right)) {
				return generalCompare(left, right);
			}
			
			return -1;
		} else if (isNumber(left)) {
			if (isHangul(right)) {
				return 1;
			} else if (isAlphabat(right)) {
				return 1;
			} else if (isNumber(right)) {
				return generalCompare(left, right);
			}
			
			return -1;
		} else {
			if (isEtc(right)) {
				return generalCompare(left, right);
			}
			
			return 1;
		}
	}
	
	public static int generalCompare(String left, String right) {
		// Upper-casing makes letter case irrelevant: "apple" vs "Banana" compares 'A' with 'B' and
		// returns -1, while "abc" vs "Axe" returns 0 because only the first character is looked
		// at.
		char cval_l = Character.toUpperCase(left.charAt(0));
		char cval_r = Character.toUpperCase(right.charAt(0));
		
		if (cval_l > cval_r) {
			return 1;
		} else if (cval_r > cval_l) {
			return -1;
		}
		
		return 0;
	}
	
	public static boolean isHangul(String text) {
		// hangul
		if (text.charAt(0) >= '가' && text.charAt(0) <= '힣') {
            return true;
        } else {
            return false;
        }
	}
	
	public static boolean isAlphabat(String text) {
		// a-z, A-Z
		if (text.charAt(0) >= 'a' && text.charAt(0) <= 'z') {
            return true;
        } else {
        	if (text.charAt(0) >= 'A' && text.charAt(0) <= 'Z') {
        		return true;
        	}
        	
            return false;
        }
	}
	
	public static boolean isEtc(String text) {
		// hangul, alphabat, number 가 아닌 경우
		if (!isHangul(text) && !isAlphabat(text) && !isNumber(text)) {
			return true;
		}
		
		return false;
	}
	
	public static boolean isNumber(String text) {
		// 0-9
		if (text.charAt(0) >= '0' && text.charAt(0) <= '9') {
            return true;
        } else {
            return false;
        }
	}

}
