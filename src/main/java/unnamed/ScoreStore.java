package unnamed;

import java.io.UnsupportedEncodingException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

final public class ScoreStore {

    final static String SCOREKEY = "lormefen_scores";
    final static String CFGKEY = "lormefen_configs";
    /**
     * Parallel to scores, which stay in descending order; unfilled entries are a null name and 0.
     */
    public String[] scoreNames = new String[5];
    public int[] scores = new int[5];
    /**
     * A null key marks a free slot; values line up by index.
     */
    public String[] configKeys = new String[12];
    public String[] configValues = new String[12];

    public ScoreStore() {
        // load high score list
        String str = readRecord(SCOREKEY);
        if (str != null) {
            loadScores(str);
        }
        // load configs
        str = readRecord(CFGKEY);
        System.out.println("load configstr:" + str + "\n");
        if (str != null) {
            loadConfigs(str);
        }
    }

    public final String getConfig(String key) {
        int idx = indexOf(configKeys, key);
        if (idx != -1) {
            return configValues[idx];
        } else {
            return null;
        }
    }

    /**
     * Returns 0 both for a missing key and for a value that is not a number, so callers cannot
     * tell these apart.
     */
    public final int getConfigInt(String key) {
        int idx = indexOf(configKeys, key);
        if (idx != -1) {
            try {
                return Integer.parseInt(configValues[idx]);
            } catch (Exception ex) {
                return 0;
            }
        } else {
            return 0;
        }
    }

    /**
     * Reuses the key's slot, otherwise takes the first free one; when all twelve hold other keys
     * the value is dropped.
     */
    public final void setConfig(String key, String value) {
        System.out.println("save config:" + key + "/" + value);
        int idx = indexOf(configKeys, key);
        if (idx == -1) {
            idx = indexOf(configKeys, null);
        }

        if (idx != -1) {
            configKeys[idx] = key;
            configValues[idx] = value;
        } else {
            System.out.println("out of config array.");
        }
    }

    public final void saveConfigs() {
        String str = serializeConfigs();
        writeRecord(ScoreStore.CFGKEY, str);
        System.out.println("saved:" + str);
    }

    /**
     * A null key matches the first null entry, which is how free slots are found.
     */
    private static int indexOf(String[] array, String key) {
        for (int i = 0; i < array.length; i++) {
            System.out.println("comp key:" + array[i]);

            if (key != null) {
                if ((array[i] != null) && array[i].equals(key)) {
                    System.out.println("return idx:" + i);
                    return i;
                }
            } else if (array[i] == null) {
                System.out.println("return null idx:" + i);
                return i;
            }
        }
        return -1;
    }

    public final String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append(serializeScores());
        buf.append("\n");
        buf.append(serializeConfigs());
        return buf.toString();
    }

    /**
     * The score must be strictly above fifth place: a tie is rejected, and with an empty table 0
     * does not qualify.
     */
    public final boolean isHighScore(int score) {
        // easier because last is always the smallest
        if (scores[scores.length - 1] < score) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * For scores {50,40,30,20,10} and 35, pos is 2, pre 2 and post 2, giving {50,40,35,30,20}; the
     * 10 drops off. An equal score is placed after existing ones because the test is strict.
     * Returns whether the write succeeded.
     */
    public final boolean addScore(String name, int score) {
        if (!isHighScore(score)) {
            return false;
        }

        int pos = 5;
        for (int i = 0; i < scores.length; i++) {
            if (scores[i] < score) {
                pos = i;
                break;
            }
        }

        int pre = pos;
        int post = scores.length - pos - 1;
        //move index after &pos back
        int[] s = new int[scores.length];
        System.arraycopy(scores, 0, s, 0, pre);
        s[pos] = score;
        System.arraycopy(scores, pos, s, pos + 1, post);
        scores = s;

        String[] sn = new String[scoreNames.length];
        System.arraycopy(scoreNames, 0, sn, 0, pre);
        sn[pos] = name;
        System.arraycopy(scoreNames, pos, sn, pos + 1, post);
        scoreNames = sn;

        return writeRecord(ScoreStore.SCOREKEY, serializeScores());
    }

    /**
     * A piece with no " -*- " leaves parts[1] null, and parseInt(null) throws
     * NumberFormatException, so that score becomes 0.
     */
    private void loadScores(String str) {
        String[] list = splitString(str, " /*/ ", scoreNames.length);

        for (int i = 0; (i < list.length) && (i < scoreNames.length); i++) {
            String[] parts = splitString(list[i], " -*- ", 2);
            scoreNames[i] = parts[0];
            try {
                scores[i] = Integer.parseInt(parts[1]);
            } catch (NumberFormatException ex) {
                scores[i] = 0;
            }
        }
    }

    /**
     * Always writes five entries, with a null name written as "--", which is read back as a
     * literal name.
     */
    private String serializeScores() {
        StringBuffer scoresStrBuf = new StringBuffer();
        final String sep = " /*/ ";
        final String dash = " -*- ";
        for (int i = 0; i < scoreNames.length; i++) {
            if (scoresStrBuf.length() > 0) {
                scoresStrBuf.append(sep);
            }
            scoresStrBuf.append(scoreNames[i] == null ? "--" : scoreNames[i])
                    .append(dash)
                    .append(scores[i]);
        }
        return scoresStrBuf.toString();
    }

    /**
     * A piece with no " -*- " gives a null value.
     */
    private void loadConfigs(String str) {
        String[] list = splitString(str, " /*/ ", configKeys.length);
        for (int i = 0; (i < list.length) && (i < configKeys.length); i++) {
            String[] parts = splitString(list[i], " -*- ", 2);
            configKeys[i] = parts[0];
            try {
                configValues[i] = parts[1];
            } catch (NumberFormatException ex) {
                configValues[i] = null;
            }
        }
    }

    /**
     * Free slots are skipped; a null value is appended as the text "null" and comes back as that
     * string.
     */
    private String serializeConfigs() {
        StringBuffer buf = new StringBuffer();
        final String sep = " /*/ ";
        final String dash = " -*- ";
        for (int i = 0; i < configKeys.length; i++) {
            if (configKeys[i] == null) {
                continue;
            }
            if (buf.length() > 0) {
                buf.append(sep);
            }
            buf.append(configKeys[i])
                    .append(dash)
                    .append(configValues[i]);
        }
        return buf.toString();
    }

    /**
     * Always returns exactly limit slots, with unused ones null, and the last slot holds the rest
     * of the string. For example, "a-b-c" split on "-" with limit 2 gives {"a", "b-c"}. limit must
     * be at least 1.
     */
    private static String[] splitString(String str, String delimiter, int limit) {
        String[] results = new String[limit];

        if (str == null || delimiter == null) {
            return results;
        }
        int delLen = delimiter.length();

        int i = 0; // result index
        int s = 0; // offset of last delimiter
        int d = str.indexOf(delimiter);

        while ((i < limit - 1) && (d != -1)) {
            results[i] = str.substring(s, d);
            i++;
            s = d + delLen;
            d = str.indexOf(delimiter, s);

        }
        results[i] = str.substring(s);
        return results;
    }

    /**
     * Opening with create true makes an empty store if none exists; only record 1 is read. Returns
     * null for an empty store or any error, and the store is closed in every case.
     */
    private static String readRecord(String key) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(key, true);
            if (rs != null) {
                int count = rs.getNumRecords();
                if (count > 0) {
                    byte[] recordData = rs.getRecord(1);
                    if (recordData != null) {
                        String record = new String(recordData, "UTF-8");
                        return record;
                    }
                }
            }
        } catch (RecordStoreFullException ex) {
            ex.printStackTrace();
        } catch (RecordStoreNotFoundException ex) {
            ex.printStackTrace();
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    rs.closeRecordStore();
                }
            } catch (RecordStoreNotOpenException ex1) {
                ex1.printStackTrace();
            } catch (RecordStoreException ex1) {
                ex1.printStackTrace();
            }
        }
        return null;
    }

    /**
     * ret is set once either the first write (addRecord) or an overwrite (setRecord) is done.
     */
    private static boolean writeRecord(String key, String record) {
        // On an empty store the record is added, and RMS gives the first record ID 1, which the
        // overwrite branch and readRecord rely on.
        boolean ret = false;

        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(key, true);
            if (rs != null) {
                byte[] recordData = record.getBytes("UTF-8");
                int count = rs.getNumRecords();
                if (count == 0) {
                    rs.addRecord(recordData, 0, recordData.length);
                } else {
                    //overwrite the first record.
                    rs.setRecord(1, recordData, 0, recordData.length);
                }
                ret = true;
            }
        } catch (RecordStoreFullException ex) {
            ex.printStackTrace();
        } catch (RecordStoreNotFoundException ex) {
            ex.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    rs.closeRecordStore();
                }
            } catch (RecordStoreNotOpenException ex1) {
                ex1.printStackTrace();
            } catch (RecordStoreException ex1) {
                ex1.printStackTrace();
            }
        }
        return ret;
    }

}
