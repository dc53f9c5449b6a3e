/*
 * Keeps game progress, coins, inventory, gift claims and settings in a PrefStore named "pcng".
 * Each value has a fixed short key, and some keys take a world, level, rank or index suffix. Many
 * flags are stored as a specific int (100, 123 or 212), so any other stored value reads as false.
 * updatePrg, updateBossProgress and updateLevelScore only ever write larger values. Timed gift
 * flags are reset when read, based on stored millisecond timestamps. Setters write only to the
 * store; flush persists the changes unless skipIntro is set.
 */
package app.assets;

import com.badlogic.gdx.math.MathUtils;

import java.util.Date;
import java.util.Map;

import app.storage.PrefStore;

public class SaveData {
	private PrefStore store;

	/**
	 * Kill counters for worlds 1, 2 and 3; addKills and getKills pick one by world number.
	 */
	private static final String KEY_NKPE1 = "nkpe1";
	private static final String KEY_NKPE2 = "nkpe2";
	private static final String KEY_NKPE3 = "nkpe3";

	private static final String KEY_LV62SKRN3 = "lv62skrn3";
	private static final String KEY_LV62SKRN4 = "lv62skrn4";

	/**
	 * Suffixed with the world number, so world 2 is read under "fnlvlst12".
	 */
	private static final String KEY_FNLVLST1 = "fnlvlst1";

	/**
	 * This key and the next two are suffixed with the world, a dash and the level; for example,
	 * world 2 level 5 under KEY_GTTOP3 gives "gttop32-5".
	 */
	private static final String KEY_METALSt4 = "metalSt4";

	private static final String KEY_GTTOP3 = "gttop3";

	private static final String KEY_METALL22LSt5 = "metall22lSt5";

	/**
	 * Failure counter that getFailures and getBatProgress read and resetFailures sets to zero.
	 */
	private static final String KEY_CURRCT = "currct";

	private static final String KEY_TTCC = "ttcc";

	/**
	 * This key and KEY_DYHR take an index suffix, so setIntroShown(3) writes "dyhr3".
	 */
	private static final String KEY_LVLGGGGTU1 = "lvlggggtu1";

	private static final String KEY_DYHR = "dyhr";
	
	private static final String KEY_BPRG = "bprg";

	private static final String KEY_GGGBSTSSS1 = "gggbstsss1";

	/**
	 * Millisecond timestamps of the share and video gift claims, stored as strings.
	 */
	private static final String KEY_LSRHWW = "lsrhww";

	private static final String KEY_LSRHWW2 = "lsrhww2";
	
	/**
	 * Gift flags; each one counts as claimed only while it holds exactly 100.
	 */
	private static final String KEY_WRRR1 = "wrrr1";
	private static final String KEY_WRRR2 = "wrrr2";
	private static final String KEY_WRRR3 = "wrrr3";
	private static final String KEY_WRRR4 = "wrrr4";
	private static final String KEY_WRRR5 = "wrrr5";
	
	private static final String KEY_HMEEB = "hmeeb35a";
	private static final String KEY_NTK = "isntk";
	private static final String KEY_NRD = "isnrd";
	private static final String KEY_BTAAMAA1 = "btaamaa1";
	private static final String KEY_PRG = "prg";
	private static final String KEY_DIALOGCOUNT = "dialogC";
	
	private static final String KEY_AUTOLOGIN = "autologin";
	
	private static final String KEY_UHAD = "uhad";
	private static final String KEY_L7HJTAL = "l7hjtal";
	private static final String KEY_ISMUTED = "ismuted";
	private static final String KEY_LBBDDTT = "lbbddttccll";
	private static final String KEY_LBBDDTT4 = "lbbddtt4";
	
	private static final String KEY_B1TC_REM = "b1tc_rem";
	
	private static final String KEY_PAGEGOTO = "pagegoto";
	
	private static final String KEY_LV63PSS2 = "l63pss2";
	
	private static final String KEY_PRSIMS = "prsims";
	
	private static final String KEY_PRRRODDWDW_2 = "prrroddwdw0000";
	
	private static final String KEY_SESSIONS = "sessions";
	
	private static final String KEY_HBBTLVV = "hbbtlvv";
	
	private static final String KEY_HWPNLL = "hwpnll";
	
	private static final String KEY_L7BSSS = "l7bsssqstpp";
	
	private static final String KEY_LANG = "lang1";
	
	private static final String KEY_SAVED_NAME = "saved_name";
	
	/**
	 * Suffixed with the rank, so rank 12 is stored under "ecc12".
	 */
	private static final String KEY_ECC = "ecc";
	
	private static final String KEY_FLAG = "flag";
	
	public SaveData() {
		store = new PrefStore("pcng", false);
		
		// When tampering is detected, every value is wiped and the wipe is flushed so that it
		// persists. An event is then logged, and the thread spins forever without returning to its
		// caller.
		store.setTamperHandler(new PrefStore.TamperHandler() {
			public void onTamper() {
				store.clear();
				store.flush();
				
				PocongGame.logEvent("data tampered");
				
				// deliberately hang once tampering is detected
				while (true) {
				}
			}
		});
	}
	
	public void setLikeGiftClaimed() {
		store.setInt(KEY_WRRR1, 100);
	}
	
	public boolean isLikeGiftClaimed() {
		return store.getInt(KEY_WRRR1, 0) == 100;
	}
	
	/**
	 * Saves the current time in milliseconds as a string, which isShareGiftClaimed compares against.
	 */
	public void setShareGiftClaimed() {
		long currTime = new Date().getTime();
		store.setString(KEY_LSRHWW, String.valueOf(currTime));
		
		store.setInt(KEY_WRRR2, 100);
	}
	
	public boolean isShareGiftClaimed() {
		// A missing timestamp reads as 0, so the elapsed time far exceeds 86,400,000 ms (24 hours)
		// and the flag is reset. This query therefore writes to the store. A non-numeric stored
		// string makes parseLong throw.
		long idleTime = Long.parseLong(store.getString(KEY_LSRHWW, "0"));
		if ((new Date().getTime() - idleTime) > 86400000L) {
			store.setInt(KEY_WRRR2, 0);
		}
		
		return store.getInt(KEY_WRRR2, 0) == 100;
	}
	
	public void setLoginGiftClaimed() {
		store.setInt(KEY_WRRR3, 100);
	}
	
	public boolean isLoginGiftClaimed() {
		return store.getInt(KEY_WRRR3, 0) == 100;
	}
	
	public void setPlusOneGiftClaimed() {
		store.setInt(KEY_WRRR4, 100);
	}
	
	public boolean isPlusOneGiftClaimed() {
		return store.getInt(KEY_WRRR4, 0) == 100;
	}
	
	public void setVideoGiftClaimed() {
		long currTime = new Date().getTime();
		store.setString(KEY_LSRHWW2, String.valueOf(currTime));
		
		store.setInt(KEY_WRRR5, 100);
	}
	
	/**
	 * The flag expires after 5 minutes (300,000 ms). Unlike the share gift, the time is read only while the
	 * flag is set.
	 */
	public boolean isVideoGiftClaimed() {
		if (store.getInt(KEY_WRRR5, 0) == 100) {
			long idleTime = Long.parseLong(store.getString(KEY_LSRHWW2, "0"));
			if ((new Date().getTime() - idleTime) > 300000L) {
				store.setInt(KEY_WRRR5, 0);
			}
		}
		
		return store.getInt(KEY_WRRR5, 0) == 100;
	}
	
	public void setHmeeb() {
		store.setBoolean(KEY_HMEEB, true);
	}
	
	public boolean isHmeeb() {
		return store.getBoolean(KEY_HMEEB, false);
	}
	
	public void clearIsnrd() {
		store.setBoolean(KEY_NRD, false);
	}
	
	public boolean isNrd() {
		// A missing key reads as true; in this class only clearIsnrd writes it.
		return store.getBoolean(KEY_NRD, true);
	}
	
	public void clearReadHint() {
		store.setBoolean(KEY_NTK, false);
	}
	
	/**
	 * An absent key reads true. In this class only clearReadHint writes it.
	 */
	public boolean isReadHintPending() {
		return store.getBoolean(KEY_NTK, true);
	}
	
	public void setLikePageVisited(boolean value) {
		store.setBoolean(KEY_PAGEGOTO, value);
	}
	
	public boolean isLikePageVisited() {
		return store.getBoolean(KEY_PAGEGOTO, false);
	}
	
	public void setBtaamaaFlag(boolean value) {
		// True is stored as 123 and false as 0, and isBtaamaa1 accepts only 123.
		if (value) {
			store.setInt(KEY_BTAAMAA1, 123);
		} else {
			store.setInt(KEY_BTAAMAA1, 0);
		}
	}
	
	public boolean isBtaamaa1() {
		return store.getInt(KEY_BTAAMAA1, 0) == 123;
	}
	
	public void setTicketBought(int i) {
		store.setBoolean(KEY_LVLGGGGTU1 + i, true);
	}
	
	public boolean isTicketBought(int i) {
		return store.getBoolean(KEY_LVLGGGGTU1 + i, false);
	}
	
	public void setIntroShown(int i) {
		store.setBoolean(KEY_DYHR + i, true);
	}
	
	public boolean isIntroShown(int i) {
		return store.getBoolean(KEY_DYHR + i, false);
	}
	
	/**
	 * Stores i - 1000, so 1003 becomes 3. The value only ever rises. getCurrentLevel compares it
	 * against 0 to 5.
	 */
	public void updateBossProgress(int i) {
		int value = i - 1000;
		if (getBossProgress() >= value) {
			return;
		}

		store.setInt(KEY_BPRG, value);
	}
	
	public int getBossProgress() {
		return store.getInt(KEY_BPRG, 0);
	}
	
	public void updatePrg(int i) {
		// Only raises the value. getPrg defaults to 1, so on a fresh store updatePrg(1) writes
		// nothing.
		if (getPrg() >= i) {
			return;
		}
		
		store.setInt(KEY_PRG, i);
	}
	
	public int getPrg() {
		return store.getInt(KEY_PRG, 1);
	}
	
	public void addCoins(int i) {
		int value = getCoins();
		value += i;
		// A negative amount spends coins, and the total is floored at 0; for example, 30 plus -50
		// stores 0.
		if (value < 0) {
			value = 0;
		}
		
		store.setInt(KEY_TTCC, value);
	}
	
	public int getCoins() {
		return store.getInt(KEY_TTCC, 0);
	}
	
	public void setStageCleared(int world, int level) {
		String key = KEY_METALL22LSt5 + world + "-" + level;
		store.setBoolean(key, true);
	}
	
	public boolean isStageCleared(int world, int level) {
		String key = KEY_METALL22LSt5 + world + "-" + level;
		return store.getBoolean(key, false);
	}
	
	public void setGateLocked(int world, int level) {
		String key = KEY_GTTOP3 + world + "-" + level;
		store.setBoolean(key, true);
	}
	
	public boolean isGateLocked(int world, int level) {
		String key = KEY_GTTOP3 + world + "-" + level;
		return store.getBoolean(key, false);
	}
	
	public void setBlockState(int world, int level, int star) {
		String key = KEY_METALSt4 + world + "-" + level;
		store.setInt(key, star);
	}
	
	public int getBlockState(int world, int level) {
		String key = KEY_METALSt4 + world + "-" + level;
		return store.getInt(key, 0);
	}
	
	/**
	 * One int per world, overwritten on every call rather than kept as a maximum.
	 */
	public void setLevelState(int world, int level) {
		String key = KEY_FNLVLST1 + world;
		store.setInt(key, level);
	}
	
	public int getLevelState(int world) {
		String key = KEY_FNLVLST1 + world;
		return store.getInt(key, 0);
	}
	
	public void setChallengeMode() {
		store.setBoolean(KEY_LV62SKRN3, true);
	}
	
	public boolean isChallengeMode() {
		return store.getBoolean(KEY_LV62SKRN3, false);
	}
	
	public void addKills(int world, int n) {
		// Worlds other than 1 to 3 are ignored, and getKills reports 0 for them.
		if (world == 1) {
			store.setInt(KEY_NKPE1, getKills(world) + n);
		} else if (world == 2) {
			store.setInt(KEY_NKPE2, getKills(world) + n);
		} else if (world == 3) {
			store.setInt(KEY_NKPE3, getKills(world) + n);
		}
	}
	
	public int getKills(int world) {
		if (world == 1) {
			return store.getInt(KEY_NKPE1, 0);
		} else if (world == 2) {
			return store.getInt(KEY_NKPE2, 0);
		} else if (world == 3) {
			return store.getInt(KEY_NKPE3, 0);
		}
		
		return 0;
	}
	
	/**
	 * Reads each value once. isShareGiftClaimed may clear an expired flag as a side effect. Ranks 1 to 60
	 * are covered.
	 */
	public void preloadAll() {
		getBootsLevel();
		getWeaponLevel();
		getCoins();
		getInventoryItems();
		
		getPrg();
		
		PocongGame.saveData.isLikeGiftClaimed();
		PocongGame.saveData.isShareGiftClaimed();
		PocongGame.saveData.isLoginGiftClaimed();
		PocongGame.saveData.isPlusOneGiftClaimed();
		
		for (int i = 1; i <= 60; i++) {
			getLevelScore(i);
		}
	}
	
	/**
	 * Appends to a copy one longer, so duplicates are kept and getItemCount counts them.
	 */
	public void addInventoryItem(int i) {
		int[] array = getInventoryItems();
		int[] target = new int[array.length+1];
		int k = 0;
		// Copies every old entry and leaves k at the old length, which is the new last slot.
		for (k = 0; k < array.length; k++) {
			target[k] = array[k];
		}
		
		target[k] = i;
		
		store.setIntArray(KEY_PRSIMS, target);
	}
	
	public int getItemCount(int i) {
		int[] array = getInventoryItems();
		int count = 0;
		for (int k = 0; k < array.length; k++) {
			if (array[k] == i) {
				count++;
			}
		}
		
		return count;
	}
	
	public void removeInventoryItem(int i) {
		int[] array = getInventoryItems();
		int found = -1;
		
		// Only the first match is removed: it is marked -1, and every -1 is then skipped while
		// copying into an array one shorter. For example, [4, 7, 4] with i=4 stores [7, 4]. If i
		// is absent, nothing is written.
		for (int k = 0; k < array.length; k++) {
			if (array[k] == i) {
				found = k;
				array[k] = -1;
				break;
			}
		}
		
		if (found != -1) {
			int[] target = new int[array.length-1];
			int nextIndex = 0;
			for (int k = 0; k < array.length; k++) {
				if (array[k] == -1) {
					continue;
				}
				
				target[nextIndex] = array[k];
				nextIndex++;
			}
			
			store.setIntArray(KEY_PRSIMS, target);
		}
	}
	
	public int[] getInventoryItems() {
		// An absent key gives an empty array, so the inventory starts empty.
		return store.getIntArray(KEY_PRSIMS, new int[] {});
	}
	
	public void setSwordBonus(int i) {
		store.setInt(KEY_LBBDDTT, i);
	}
	
	public int getSwordBonus() {
		return store.getInt(KEY_LBBDDTT, 0);
	}
	
	public void setBagLevel(int i) {
		store.setInt(KEY_GGGBSTSSS1, i);
	}
	
	public int getBagLevel() {
		return store.getInt(KEY_GGGBSTSSS1, 0);
	}
	
	public void setFinalBossBeaten(int i) {
		store.setInt(KEY_L7BSSS, i);
	}
	
	public int getFinalBossBeaten() {
		return store.getInt(KEY_L7BSSS, 0);
	}
	
	public void setL7hjtal() {
		store.setBoolean(KEY_L7HJTAL, true);
	}
	
	public boolean isL7hjtal() {
		return store.getBoolean(KEY_L7HJTAL, false);
	}
	
	public void setBootsLevel(int i) {
		store.setInt(KEY_HBBTLVV, i);
	}
	
	public int getBootsLevel() {
		return store.getInt(KEY_HBBTLVV, 0);
	}
	
	public void setWeaponLevel(int i) {
		store.setInt(KEY_HWPNLL, i);
	}
	
	public int getWeaponLevel() {
		return store.getInt(KEY_HWPNLL, 0);
	}
	
	public int getSessions() {
		return store.getInt(KEY_SESSIONS, 0);
	}
	
	public void incrementSessions() {
		int sessions = getSessions();
		store.setInt(KEY_SESSIONS, sessions + 1);
	}
	
	public void setMuted(boolean muted) {
		store.setBoolean(KEY_ISMUTED, muted);
	}
	
	public boolean isMuted() {
		return store.getBoolean(KEY_ISMUTED, false);
	}
	
	public void setLang(int lang) {
		store.setInt(KEY_LANG, lang);
	}
	
	public int getLang() {
		// Reads -1 until a language has been set.
		return store.getInt(KEY_LANG, -1);
	}
	
	public String getSnapshotName() {
		return store.getString(KEY_SAVED_NAME, "");
	}
	
	public void setSnapshotName(String name) {
		store.setString(KEY_SAVED_NAME, name);
	}
	
	public void setB1tcRem() {
		store.setBoolean(KEY_B1TC_REM, true);
	}
	
	public boolean isRemembered() {
		return store.getBoolean(KEY_B1TC_REM, false);
	}
	
	public void setAutoLogin(boolean value) {
		store.setBoolean(KEY_AUTOLOGIN, value);
	}
	
	public boolean isAutoLogin() {
		// Auto-login is on until something turns it off, which incrementDialogCount does once its
		// count reaches 3.
		return store.getBoolean(KEY_AUTOLOGIN, true);
	}
	
	public void incrementDialogCount() {
		// The count goes 1, 2, 3 and so on; from the third call onward, each call also writes
		// auto-login as false.
		int count = store.getInt(KEY_DIALOGCOUNT, 0) + 1;
		store.setInt(KEY_DIALOGCOUNT, count);
		if (count >= 3) {
			setAutoLogin(false);
		}
	}
	
	public void updateLevelScore(int rank, int n) {
		int c = getLevelScore(rank);
		// Keeps only the best score: with 500 stored, n=400 is ignored and n=650 replaces it.
		if (c >= n) {
			return;
		}
		
		store.setInt(KEY_ECC + rank, n);
	}
	
	public int getLevelScore(int rank) {
		return store.getInt(KEY_ECC + rank, 0);
	}
	
	public void setSwordBorrowDay(int count) {
		store.setInt(KEY_LBBDDTT4, count);
	}
	
	public int getSwordBorrowDay() {
		return store.getInt(KEY_LBBDDTT4, 0);
	}
	
	public String getSecretCode() {
		// The code is generated once and stored, so later calls return the same value. The random
		// number from 0 to 99999 is zero-padded to five digits, so 42 becomes "00042".
		String code = store.getString(KEY_LV63PSS2, "");
		if (!code.isEmpty()) {
			return code;
		}
		
		code = String.format("%05d", MathUtils.random(0, 99999));
		store.setString(KEY_LV63PSS2, code);
		
		return code;
	}
	
	public void incrementFailures() {
		int c = getFailures();
		store.setInt(KEY_CURRCT, c + 1);
	}
	
	public int getFailures() {
		return store.getInt(KEY_CURRCT, 0);
	}
	
	public void resetFailures() {
		store.setInt(KEY_CURRCT, 0);
	}
	
	/**
	 * Flags by GameProgress id: clearFlag stops its text (such as the message 1008 after the final
	 * win) until setFlag gives it again.
	 */
	public void setFlag(int id) {
		store.setBoolean(KEY_FLAG + id, true);
	}
	
	public void clearFlag(int id) {
		store.setBoolean(KEY_FLAG + id, false);
	}
	
	/**
	 * True only after clearFlag; a flag never written reads as not cleared.
	 */
	public boolean isFlagCleared(int id) {
		return !store.getBoolean(KEY_FLAG + id, true);
	}
	
	/**
	 * The helper bat: it is offered on the furthest unlocked level, its progress is the failures
	 * recorded there, and it stays active there until that level is finished.
	 */
	public int getBatLevel() {
		return getPrg();
	}
	
	public int getBatProgress() {
		return getFailures();
	}
	
	public boolean isBatActive() {
		// Uses the literal key "batact" instead of a named constant.
		return store.getBoolean("batact", false);
	}
	
	public void setBatActive(boolean active) {
		store.setBoolean("batact", active);
	}
	
	/**
	 * Levels left on a countdown; a finished level takes one off while the mode is below 2.
	 */
	public int getCountdownMode() {
		return store.getInt("cdmode", 0);
	}
	
	public int getCountdown() {
		return store.getInt("cdown", 0);
	}
	
	public void setCountdown(int countdown) {
		store.setInt("cdown", countdown);
	}
	
	public void markDisclaimerAccepted() {
		store.setBoolean(KEY_UHAD, true);
	}
	
	public boolean isDisclaimerAccepted() {
		return store.getBoolean(KEY_UHAD, false);
	}
	
	public void setPrrroddSet() {
		// Marked by the value 212, which is the only value isPrrroddSet accepts.
		store.setInt(KEY_PRRRODDWDW_2, 212);
	}
	
	public boolean isPrrroddSet() {
		return store.getInt(KEY_PRRRODDWDW_2, 0) == 212;
	}
	
	/**
	 * Returns a boss id from 1001 to 1006 when progress stands on the first level of the next
	 * world (11, 21, ..., 61) and boss progress still equals that world's index minus one;
	 * otherwise it returns prg. For example, prg 21 with bprg 1 gives 1002. Once
	 * updateBossProgress(1002) stores 2, the same prg gives 21.
	 */
	public int getCurrentLevel() {
		int prg = getPrg();
		int bprg = getBossProgress();
		
		if (prg == 11 && bprg == 0) {
			return 1001;
		}
		
		if (prg == 21 && bprg == 1) {
			return 1002;
		}
		
		if (prg == 31 && bprg == 2) {
			return 1003;
		}
		
		if (prg == 41 && bprg == 3) {
			return 1004;
		}
		
		if (prg == 51 && bprg == 4) {
			return 1005;
		}
		
		if (prg == 61 && bprg == 5) {
			return 1006;
		}
		
		return prg;
	}
	
	/**
	 * Returns {title, icon} for the current level. Ids below 1000 use bands of ten to pick a
	 * localized world name and icon and then append ", Level n". Boss ids append ", Boss "
	 * instead.
	 */
	public String[] getSnapshotDescription() {
		String stageTitle;
		// This default stays in place for ids 64 to 80 and for 1007, because none of them sets its
		// own icon.
		String stageIcon = "stage_icon8.png";
		
		int stageId = getCurrentLevel();
		if (stageId < 1000) {
			if (stageId <= 10) {
				stageTitle = PocongGame.localizer.getString(7);
				stageIcon = "stage_icon1.png";
			} else if (stageId <= 20) {
				stageTitle = PocongGame.localizer.getString(8);
				stageIcon = "stage_icon2.png";
			} else if (stageId <= 30) {
				stageTitle = PocongGame.localizer.getString(17);
				stageIcon = "stage_icon3.png";
			} else if (stageId <= 40) {
				stageTitle = PocongGame.localizer.getString(21);
				stageIcon = "stage_icon4.png";
			} else if (stageId <= 50) {
				stageTitle = PocongGame.localizer.getString(23);
				stageIcon = "stage_icon5.png";
			} else if (stageId <= 60) {
				stageTitle = PocongGame.localizer.getString(25);
				stageIcon = "stage_icon6.png";
			} else if (stageId <= 63) {
				stageTitle = PocongGame.localizer.getString(35);
				stageIcon = "stage_icon7.png";
			} else if (stageId == 64 || stageId <= 80) {
				stageTitle = PocongGame.localizer.getString(38);
			} else {
				// Ids from 81 to 999 get an empty title and an empty icon.
				stageTitle = "";
				stageIcon = "";
			}
			
			// Level within the band: 37 gives 7, while 40 gives 0, which is shown as 10.
			int levelId = stageId % 10;
			String stageLabel = stageTitle + " , Level " + (levelId != 0 ? levelId : 10);
			// Every id up to 80 enters this branch, but only 64, 71 and 72 replace the label,
			// using the localized name followed by 1, 2 or 3.
			if (stageId == 64 || stageId <= 80) {
				if (stageId == 64) {
					stageLabel = PocongGame.localizer.getString(38) + " " + "1";
				}
				
				if (stageId == 71) {
					stageLabel = PocongGame.localizer.getString(38) + " " + "2";
				}
				
				if (stageId == 72) {
					stageLabel = PocongGame.localizer.getString(38) + " " + "3";
				}
			}
			
			stageTitle = stageLabel;
		} else {
			if (stageId == 1001) {
				stageTitle = PocongGame.localizer.getString(7);
				stageIcon = "stage_icon1.png";
			} else if (stageId == 1002) {
				stageTitle = PocongGame.localizer.getString(8);
				stageIcon = "stage_icon2.png";
			} else if (stageId == 1003) {
				stageTitle = PocongGame.localizer.getString(17);
				stageIcon = "stage_icon3.png";
			} else if (stageId == 1004) {
				stageTitle = PocongGame.localizer.getString(21);
				stageIcon = "stage_icon4.png";
			} else if (stageId == 1005) {
				stageTitle = PocongGame.localizer.getString(23);
				stageIcon = "stage_icon5.png";
			} else if (stageId == 1006) {
				stageTitle = PocongGame.localizer.getString(35);
				stageIcon = "stage_icon6.png";
			} else if (stageId == 1007) {
				stageTitle = PocongGame.localizer.getString(38);
			} else {
				stageTitle = "";
				stageIcon = "";
			}
			
			String stageLabel = stageTitle + " , Boss ";
			// Boss 1006 is labelled with string 36 alone, which replaces the title chosen above.
			if (stageId == 1006) {
				stageLabel = PocongGame.localizer.getString(36);
			}
			
			stageTitle = stageLabel;
		}
		
		return new String[] {stageTitle, stageIcon};
	}
	
	public void clear() {
		store.clear();
	}
	
	public void putAll(Map map) {
		store.putAll(map);
	}
	
	public void flush() {
		// Does nothing while PocongGame.skipIntro is set.
		if (PocongGame.skipIntro) {
			return;
		}
		
		store.flush();
	}
}
