/*
 * Turns an xCrash tombstone file into a small map with "type", "brief_title" and "brief_content".
 * TombstoneParser yields key/value sections, and the "Crash type" value picks one of three
 * extractors. Java crashes use the first two stacktrace lines, with the exception class as title
 * and its message put in front of the content. Native crashes use the signal as title and the
 * first backtrace line as content. ANRs scan the main thread's dump for a held lock and take the
 * line two below it. A missing file or failed parse gives an empty map; a failing extractor leaves
 * empty strings.
 */
package com.galravex.apm.crash;

import android.text.TextUtils;

import xcrash.TombstoneParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CrashBriefParser {

    /**
     * 获取tombstone文件摘要信息。
     */
    public Map<String, String> getCrashBrief(File tombstoneFile) {
        Map<String, String> crashBriefMap = new HashMap<>();
        // Returning early gives a map with no "type" key at all, unlike an unrecognised type,
        // which still yields the two brief keys.
        if (tombstoneFile == null || !tombstoneFile.exists() || !tombstoneFile.isFile()) {
            return crashBriefMap;
        }
        Map<String, String> kvInfo = null;
        try {
            kvInfo = TombstoneParser.parse(tombstoneFile);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (kvInfo == null) {
            return crashBriefMap;
        }

        // "Crash type" selects the branch. A missing or unrecognised value gets an empty title and content.
        String type = kvInfo.get("Crash type");

        crashBriefMap.put("type", type);
        Map<String, String> crashData = new HashMap<>();
        // Switching on a null String throws NullPointerException, so null is mapped to "" and
        // reaches the default branch.
        switch (type == null ? "" : type) {
            case "java": {
                crashData = getJavaCrashBrief(kvInfo);
                break;
            }
            case "native": {
                crashData = getNativeCrashBrief(kvInfo);
                break;
            }
            case "anr": {
                crashData = getAnrCrashBrief(kvInfo);
                break;
            }
            default:
                crashData.put("brief_title", "");
                crashData.put("brief_content", "");
                break;
        }
        crashBriefMap.putAll(crashData);

        return crashBriefMap;
    }

    private Map<String, String> getJavaCrashBrief(Map<String, String> kvInfo) {
        String title = "";
        String content = "";
        Map<String, String> javaCrashBrief = new HashMap<>();

        BufferedReader reader = null;
        try {
            String stacktrace = kvInfo.get("java stacktrace");
            if (stacktrace != null) {
                reader = new BufferedReader(new StringReader(stacktrace));
                // The first line becomes the title and the second the content; with a one-line
                // stacktrace readLine returns null and the content is null.
                title = reader.readLine();
                content = reader.readLine();
                //拼接title和message
                if (title != null) {
                    // Group 1 is the first token ending in Exception, Error, Truncation, Warning,
                    // Violation or Failure, group 3 the text after an optional colon. For
                    // "java.lang.IllegalStateException: bad state" the title becomes
                    // "java.lang.IllegalStateException" and the content becomes "bad state\r\n"
                    // plus the trimmed second line. With no match the whole first line stays as
                    // title.
                    Pattern pattern = Pattern.compile("(\\S*(?:Exception|Error|Truncation|Warning|Violation|Failure))(:?\\s*)(.*)");
                    Matcher matcher = pattern.matcher(title);
                    if (matcher.find()) {
                        title = matcher.group(1);
                        String message = matcher.group(3);
                        if (!TextUtils.isEmpty(message)) {
                            if (content != null) {
                                content = content.trim();
                            }
                            // If content is null here, string concatenation appends the text
                            // "null".
                            content = message + "\r\n" + content;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        javaCrashBrief.put("brief_title", title);
        javaCrashBrief.put("brief_content", content);
        return javaCrashBrief;
    }

    private Map<String, String> getNativeCrashBrief(Map<String, String> kvInfo) {
        String content = "";
        Map<String, String> nativeCrashBrief = new HashMap<>();
        // The title is the raw "signal" value, null when the key is absent.
        nativeCrashBrief.put("brief_title", kvInfo.get("signal"));

        BufferedReader reader = null;
        try {
            String stacktrace = kvInfo.get("backtrace");
            if (stacktrace != null) {
                reader = new BufferedReader(new StringReader(stacktrace));
                // The content is the first backtrace line, trimmed; an empty backtrace gives null.
                content = reader.readLine();
            }
            if (content != null) {
                content = content.trim();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        nativeCrashBrief.put("brief_content", content);
        return nativeCrashBrief;
    }

    private Map<String, String> getAnrCrashBrief(Map<String, String> kvInfo) {
        Map<String, String> anrCrashBrief = new HashMap<>();
        String content = "";
        anrCrashBrief.put("brief_title", "");
        BufferedReader reader = null;
        try {
            String threads = kvInfo.get("other threads");
            if (threads != null) {
                reader = new BufferedReader(new StringReader(threads));
                String temp;
                // Captures the quoted thread name, prio and tid, e.g. the line shown below gives
                // group 1 "main".
                Pattern pattern = Pattern.compile("\\\"(.*)\\\".*(prio=\\d*).*(tid=\\d*).*");
                boolean main = false;
                while ((temp = reader.readLine()) != null) {
                    //  "main" prio=5 tid=1 Sleeping
                    Matcher matcher = pattern.matcher(temp);
                    if (matcher.find()) {
                        // The flag changes only on a thread header line, so it stays true for
                        // every line after the main thread's header until the next header.
                        main = "main".equals(matcher.group(1));
                    }
                    if (main) { //主线程
                        // Only the main thread's first held-lock line counts; if there is none,
                        // the content stays "".
                        if (temp.startsWith("  - locked")) {  //当前已获得的锁
                            reader.readLine();//跳过下一行
                            // Two lines below the lock line are taken; if the text ends first, the
                            // content stays "".
                            temp = reader.readLine();//取其后的一行作为摘要
                            if (temp != null) {
                                content = temp.trim();
                            }
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        anrCrashBrief.put("brief_content", content);
        return anrCrashBrief;
    }

    /**
     * Sends the message through CrashManager.log, which adds its TAG prefix.
     */
    private static void log(String msg) {
        CrashManager.log(msg);
    }

}
