/*
 * Decodes track-tag frames and device list pages into one shared object. parseFrame takes a frame
 * whose bytes 0–6 are the header and whose text starts at byte 7. It picks a charset from the
 * encoding byte in the header, a byte-order mark and a charset detector. If that decode is
 * unreadable, it tries UTF-16LE, Windows-1251, ISO8859-5 and GB2312 decodes, scored by
 * countReadableChars and countChineseChars. It then stores the text as the title, artist, album or
 * comment. parseListPage records the list type in the device settings and fills the list that
 * getListByType picks for that type with SongInfo entries.
 */
package app.media;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.mozilla.universalchardet.UniversalDetector;

import app.eq.DeviceManager;
import com.fensaro.rotate.rotate.MediaPlaybackManager;
import log.AppLog;
import bluetooth.util.DebugLog;

public class TagDecoder {
    public List entries = new ArrayList();
    public List albumEntries = new ArrayList();
    public List artistEntries = new ArrayList();
    public List genreEntries = new ArrayList();
    public List commentEntries = new ArrayList();
    public List lyricsEntries = new ArrayList();
    /**
     * Receives list pages whose type getListByType does not map to one of the five typed lists.
     */
    public List pendingEntries = new ArrayList();
    /**
     * Created when the class loads, so getInstance returns this same object.
     */
    private static TagDecoder instance = new TagDecoder();


    /**
     * parseFrame sets this to true whenever it stores a field of type 0–3; only setTagFound sets
     * it back to false.
     */
    private boolean tagFound = false;

    public static TagDecoder getInstance() {
        if (instance == null) {
            instance = new TagDecoder();
        }
        return instance;
    }

    String[] charsetNames = {
            "UTF-8",         // Unicode UTF-8 编码
            "UTF-16",        // Unicode UTF-16 编码
            "UTF-16LE",      // Unicode UTF-16 小端字节序编码
            "UTF-16BE",      // Unicode UTF-16 大端字节序编码
            "ISO-8859-1",    // Latin-1，用于西欧语言
            "GBK",           // 中文 GBK 编码
            "GB2312",        // 中文简体
            "BIG5",          // 中文繁体
            "US-ASCII",      // 标准的 ASCII 编码
            "Shift_JIS",     // 日文 Shift-JIS 编码
            "EUC-JP",        // 日文 EUC-JP 编码
            "ISO-2022-JP",   // 日文 ISO-2022-JP 编码
            "EUC-KR",        // 韩文 EUC-KR 编码
            "ISO-2022-KR",   // 韩文 ISO-2022-KR 编码
            "Windows-1250",  // 中欧语言编码
            "Windows-1251",  // 用于西里尔语（如俄语）
            "Windows-1252",  // 西欧语言
            "Windows-1253",  // 希腊语
            "Windows-1254",  // 土耳其语
            "Windows-1255",  // 希伯来语
            "Windows-1256",  // 阿拉伯语
            "Windows-1257",  // 波罗的海语
            "Windows-1258"   // 越南语
    };

    /**
     * True when every char is printable ASCII (0x20–0x7E); an empty string counts as printable.
     */
    private boolean isPrintable(String str) {
        return !str.matches(".*[^\\x20-\\x7E].*");
    }

    /**
     * Scores how readable a decode is by counting printable ASCII chars plus Cyrillic and Cyrillic
     * Supplement chars (U+0400–U+052F); null gives 0. For example, the text A, b, Ж, é counts 3,
     * because é lies outside both ranges.
     */
    public int countReadableChars(String text) {
        if (text == null) {
            return 0;
        }

        int count = 0;
        char[] chars = text.toCharArray();

        for (char c : chars) {
            if ((c >= 0x0400 && c <= 0x052F) || (c >= 0x20 && c <= 0x7E)) {
                count++;
            }
        }

        return count;
    }

    /**
     * Empties the five typed lists; entries and pendingEntries keep their contents.
     */
    public void clearLists() {
        albumEntries.clear();
        artistEntries.clear();
        genreEntries.clear();
        commentEntries.clear();
        lyricsEntries.clear();
    }

    /**
     * Maps the list type in the device settings to a list: 1 artist, 2 album, 3 genre, 4 lyrics, 5
     * comment. Any other value gives null, and parseListPage then uses pendingEntries instead.
     */
    public List getListByType() {
        DeviceManager.ensureInstance();
        switch (DeviceManager.getInstance().getSettings().getListType()) {
            case 1:
                return TagDecoder.getInstance().artistEntries;
            case 2:
                return TagDecoder.getInstance().albumEntries;
            case 3:
                return TagDecoder.getInstance().genreEntries;
            case 4:
                return TagDecoder.getInstance().lyricsEntries;
            case 5:
                return TagDecoder.getInstance().commentEntries;
            default:
                return null;
        }
    }

    private String comment;
    private String album;
    private String title;
    private String artist;

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    /**
     * Each getter turns a null field into an empty string, so callers never receive null.
     */
    public String getComment() {
        return comment == null ? "" : comment;
    }

    public String getAlbum() {
        return album == null ? "" : album;
    }

    public String getTitle() {
        return title == null ? "" : title;
    }

    public String getArtist() {
        return artist == null ? "" : artist;
    }


    /**
     * Counts CJK unified ideographs plus printable ASCII, so a mix of Chinese and ASCII scores its
     * full length. That lets parseFrame compare the count with length() to test for text that is
     * readable throughout. A null str throws, and each call logs the string and its count.
     */
    public int countChineseChars(String str) {
        str.matches("^[\\u4e00-\\u9fa5]+$"); // 只包含中文字符的正则表达式

        char[] chars = str.toCharArray();
        int count = 0;

        for (char c : chars) {
            Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);

            if (ub.equals(Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS) || // CJK Unified Ideographs 包含了大部分常用中文字符
                    (ub.equals(Character.UnicodeBlock.BASIC_LATIN) && (c >= 0x20 && c <= 0x7E))) {
                count++;
            }
        }

        AppLog.debug("str:" + str + ":" + count);
        return count;
    }

    public boolean isTagFound() {
        return tagFound;
    }

    public void setTagFound(boolean tagFound) {
        this.tagFound = tagFound;
    }

    /**
     * Header byte 5 holds the encoding id and byte 6 the field type: 0 title, 1 artist, 2 album, 3
     * comment. A 7-byte frame sets that field to empty. Shorter frames are ignored, and an unknown
     * field type stores nothing.
     */
    public void parseFrame(byte[] content) {
        if (content.length < 8) {
            if (content.length == 7) {
                switch (content[6]) {
                    case 0:
                        tagFound = true;
                        setTitle("");
                        break;
                    case 1:
                        tagFound = true;
                        setArtist("");
                        break;
                    case 2:
                        tagFound = true;
                        setAlbum("");
                        break;
                    case 3:
                        tagFound = true;
                        setComment("");
                        break;
                }
            }
        } else {
            // copyend ends up as the index of the last non-zero byte before the final byte, which
            // trims zero padding; the final byte itself is never scanned.
            int copyend = 0;
            for (int i = 0; i < content.length - 1; i++) {
                if (content[i] != 0) {
                    copyend = i;
                }
            }
            AppLog.debug("copyend:" + copyend + " len:" + content.length);
            // UTF-16 text starting at byte 7 fills byte pairs that end at even indexes, so an odd
            // copyend splits a char. A zero next byte is added back only beyond byte 8, and only
            // when byte 8 is zero or bytes 7–8 are FF FE or FF FF. A non-zero next byte can only
            // be the unscanned final byte, and it is taken in. Example: bytes 7–11 = 41 00 42 00
            // 00 give copyend 9, which is raised to 10, so copy holds 41 00 42 00.
            if (copyend + 1 < content.length) {
                if (copyend % 2 == 1) {
                    if (content[copyend + 1] == 0) {
                        if (copyend > 8 && (content[8] == 0 || ((content[7] & 0xff) == 0xff) && ((content[8] & 0xff) == 0xfe || (content[8] & 0xff) == 0xff))) {
                            copyend += 1;
                        }
                    } else {
                        copyend += 1;
                    }
                }
            }

            // Text starts at offset 7. Bytes 0 to 6 hold the header, with the encoding at 5 and
            // the field type at 6. Text of zero bytes only leaves copyend in the header: empty text.
            byte[] copy = Arrays.copyOfRange(content, 7, Math.max(7, copyend + 1));
            // This GB2312 decode is kept for the Chinese fallback below.
            String info = MediaPlaybackManager.decodeText(copy, "gb2312");
            String encoding = "gb2312";
            // Encoding ids 0–3 select ISO-8859-1, UTF-16LE, UTF-16BE or UTF-8; any other id keeps
            // gb2312.
            byte encoding_id = content[5];
            if (encoding_id == 1)
                encoding = "UTF-16LE";
            switch (encoding_id) {
                case 0:
                    encoding = "ISO-8859-1";
                    break;
                case 1:
                    encoding = "UTF-16LE";
                    break;
                case 2:
                    encoding = "UTF-16BE";
                    break;
                case 3:
                    encoding = "UTF-8";

                    break;
            }


            // This needs bytes 7 and 8. A leading FF FE switches to UTF-16, which reads the
            // byte-order mark. After that, the detector's verdict overrides it: a Cyrillic verdict
            // gives Windows-1251, and WINDOWS-1252 gives UTF-16LE.
            if (content.length > 8) {
                if ((content[7] & 0xff) == 255 && (content[8] & 0xff) == 254) {
                    encoding = "UTF-16";
                }

                UniversalDetector detector = new UniversalDetector(null);
                detector.handleData(copy, 0, copy.length);
                detector.dataEnd();
                String detectedCharset = detector.getDetectedCharset();
                if ((detectedCharset != null && (detectedCharset.equals("WINDOWS-1251") || detectedCharset.equals("MACCYRILLIC")))) {
                    encoding = "Windows-1251";
                } else if (detectedCharset != null && detectedCharset.equals("WINDOWS-1252")) {
                    encoding = "UTF-16LE";
                }

                detector.reset();
            }
            // info_conv is decoded with the chosen charset; the fixed UTF-16LE, ISO8859-5 and
            // Windows-1251 decodes serve as fallbacks. decodedString and info_utf_8 only feed the
            // debug log.
            String info_conv = MediaPlaybackManager.decodeText(copy, encoding);
            String info2 = MediaPlaybackManager.decodeText(copy, "UTF-16LE");
            String info3_8859_5 = MediaPlaybackManager.decodeText(copy, "ISO8859-5");

            String info_1251 = MediaPlaybackManager.decodeText(copy, "Windows-1251");
            String decodedString = new String(copy, Charset.forName("Windows-1251"));
            String info_utf_8 = MediaPlaybackManager.decodeText(copy, "UTF-8");

            AppLog.info(encoding + "music_info:" + info_conv + " info:" + info + " infobuf:" + DebugLog.toHexString(copy) + countChineseChars(info) + " info2:" + info2 + " isRussian:" + countReadableChars(info2)
                    + " info3_8859_5:" + info3_8859_5 + ":" + countReadableChars(info3_8859_5) + " 1251:" + info_1251);

            AppLog.debug("decodedString:" + decodedString + " info_utf_8:" + info_utf_8 + " copyEend:" + copyend);

            // If this first decode already yields readable ASCII or Cyrillic, or Chinese
            // throughout, none of the fallbacks below run.
            boolean printable = isPrintable(info_conv) || countReadableChars(info_conv) > 0
                    || countChineseChars(info_conv) == info_conv.length();

            int count = 0;
            // The fallbacks run only when the first decode fails that test. count holds the best
            // score so far. The UTF-16LE decode goes first and wins if it has any readable char.
            if (!printable) {
                count = countReadableChars(info2);
                if (count > 0) {
                    AppLog.debug(count + "isRussian:" + info2);

                    info_conv = info2;
                }
                // The Windows-1251 decode replaces the current best when it scores higher and
                // either nothing has scored yet or all of its chars are readable. For example, a
                // UTF-16LE score of 3 loses to a 1251 text whose 8 chars are all readable.
                int count_1251 = countReadableChars(info_1251);
                if ((count == 0 || count_1251 == info_1251.length()) && count_1251 > count) {
                    AppLog.debug(count_1251 + "isRussian info_1251:" + info_1251);

                    count = count_1251;
                    info_conv = info_1251;
                }
                int count2 = countReadableChars(info3_8859_5);
                if ((count == 0 || count2 == info_1251.length()) && count2 > count) {
                    AppLog.debug(count2 + "isRussian info3_8859_5:" + info3_8859_5);
                    count = count2;
                    info_conv = info3_8859_5;
                }
                // The Chinese candidates, GB2312 and then UTF-16LE, are judged by
                // countChineseChars under the same kind of test. Whichever candidate wins last
                // decides info_conv.
                int countChinese = countChineseChars(info);
                if ((count == 0 || countChinese == info.length()) && countChinese > count) {
                    AppLog.debug(count + "isChinese:" + info);

                    count = countChinese;
                    info_conv = info;
                }
                int c_countChinese = countChineseChars(info2);
                if ((count == 0 || c_countChinese == info2.length()) && c_countChinese > count) {
                    AppLog.debug(c_countChinese + "isChinese:" + info2);

                    count = c_countChinese;
                    info_conv = info2;
                }
            }

            // The field type picks which field gets the text, and tagFound is set only for types
            // 0–3.
            switch (content[6]) {
                case 0:
                    tagFound = true;
                    setTitle(info_conv);
                    break;
                case 1:
                    tagFound = true;
                    setArtist(info_conv);
                    break;
                case 2:
                    tagFound = true;
                    setAlbum(info_conv);
                    break;
                case 3:
                    tagFound = true;
                    setComment(info_conv);
                    break;
            }
        }
    }

    /**
     * One page of the device list (type 1, [3] 6): [4] 1 when more pages follow, 0 on the last,
     * [5] list type (the source kind, see getListByType), [6..7] place of the page's first entry,
     * then per entry a 4-byte id, a length byte and that many bytes of UTF-8 name. A page from
     * place 0 starts the list anew.
     */
    public void parseListPage(byte[] content) {
        // A page shorter than 9 bytes changes nothing, not even the list type.
        if (content.length < 9) {
            return;
        }
        // The type is stored before getListByType runs, so the lookup below uses this page's type.
        DeviceManager.getSettings().setListType(content[5] & 0xFF);
        List list = getListByType();
        if (list == null) {
            list = pendingEntries;
        }
        // When both place bytes are zero the page starts at place 0, so the target list is emptied
        // first; later pages append to it.
        if ((content[6] | content[7]) == 0) {
            list.clear();
        }
        int at = 8;
        // The 5-byte head of an entry and its name must both end before the last byte. The final
        // byte is never read as entry data, and a name that runs past it ends the page. For
        // example, with 20 bytes and a name length of 6 at offset 8, the name fills bytes 13–18
        // and the next offset, 19, stops the loop.
        while (at + 5 <= content.length - 1) {
            int length = content[at + 4] & 0xFF;
            if (at + 5 + length > content.length - 1) {
                break;
            }
            SongInfo song = new SongInfo();
            // The id is big-endian. The first byte is widened to long before the shift, so ids
            // above 0x7FFFFFFF stay positive.
            song.setId(((long) (content[at] & 0xFF) << 24) | ((content[at + 1] & 0xFF) << 16)
                    | ((content[at + 2] & 0xFF) << 8) | (content[at + 3] & 0xFF));
            song.setTitle(new String(content, at + 5, length, Charset.forName("UTF-8")));
            list.add(song);
            at += 5 + length;
        }
    }
}
