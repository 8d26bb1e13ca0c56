/*
 * Turns a Chinese duration phrase into a number of seconds. getTime asks getDateKey where each
 * unit word (时, 刻钟, 分钟, 分, 秒, or a colon) first occurs. For each unit it reads a count from the
 * text between the previous unit and this one. Arabic digits are read through getNumArr; otherwise
 * the last run of Chinese numerals is read through continuousNumb and string2int. Each count is
 * multiplied by the unit's seconds from dateStr2Long, and a 半 in the same span adds half a unit.
 */
package com.dev.intelligentfurnituremanager.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串匹配正则
 */
public class BingoWord {
    private Context context;
    private List<String> bingoType;	//获取文件夹里面的关键字/动作
    private  List<String> bingoTime;	//获取文件夹里面的关键字/时间
    private  List<String> bingoThen;	//获取文件夹里面的关键字/时间增量
    private String[] bingoTypeArr;
    private String[] bingoTimeArr;
    private String[] bingoThenArr;
    /**
     * Only this constructor sets context, which initBingoWords passes on when loading keyword
     * lists; with the no-argument constructor it stays null.
     */
    public BingoWord(Context context){
        this.context=context;
    }
    public BingoWord(){}
    private  void initBingoWords(){

        // Each list is read by name through FileUtils.getEmojiFile using the stored context.
        bingoType= FileUtils.getEmojiFile(context,"bingotype");
        bingoTime=FileUtils.getEmojiFile(context,"bingotime");
        bingoThen=FileUtils.getEmojiFile(context,"bingothen");
        bingoTypeArr=new String[]{""};
        bingoTimeArr=new String[]{""};
        bingoThenArr=new String[]{""};

    }

    /**
     * 算时间长度
     *
     * @param words
     * @return
     */
    public  long getTime(String words) {
        // Example "1小时30分钟": spans "1小" and "时30" give 1×3600 + 30×60 = 5400. For "半小时", span "半小"
        // has no count, so increment is 0 and halfLong adds 1800.
        long backMis=0;
        int index=0;
        ArrayList<KYObj> aList=getDateKey(words);

        for (int i = 0; i < aList.size(); i++) {
            // getDateKey only adds entries with a found index, so this test always holds.
            if(aList.get(i).getKey()>=0){
                // Entries come in the fixed order of getDateKey's unit table, not text order. If a
                // unit appears earlier in the text than one already handled, the total so far is
                // returned and later units are dropped; for "30分1小时" only the hour counts.
                if(index>aList.get(i).getKey()){
                    return backMis;
                }
                // The span starts at the previous unit's index, so it includes that unit's own
                // character. "时" in "时30" is a non-digit, and getNumArr turns it into a separator.
                String befortWords = words.substring(index, aList.get(i).getKey());
                index= aList.get(i).getKey();
                System.out.println("有效字符域 "+befortWords);
                int increment;
                String[] numArr=getNumArr(befortWords);
                if(numArr!=null){
                    // If the span holds several digit groups, only the last one counts. A group
                    // too long for an int makes parseInt throw NumberFormatException.
                    increment=Integer.parseInt(numArr[numArr.length-1]);
                    System.out.println("数字增量  "+befortWords);
                }else{
                    // With no digits and no Chinese numerals, continuousNumb returns "" and
                    // string2int gives 0.
                    increment=string2int(continuousNumb(befortWords));
                    System.out.println("汉字增量  "+befortWords);
                }

                // Any 半 in the span adds half of this unit, even if the count is 0.
                int specialint=befortWords.indexOf("半");
                long currentlong=dateStr2Long(aList.get(i).getValue());
                long halfLong=0;
                //计算时间时 半小时存在
                if(specialint>=0) {
                    halfLong = currentlong/2;
                }
                // ":" maps to 0 in dateStr2Long, so a colon adds nothing but still moves index
                // forward.
                backMis=backMis+(increment*currentlong)+halfLong;
            }
        }
        return backMis;//秒
    }

    /**
     * 获取数字数组,有效数字关键字
     * @param str
     * @return
     */
    private String[]getNumArr(String str){
        String data = str;
        // Every non-digit becomes a space, so "时30" becomes " 30" and "半小" becomes two spaces.
        data = data.replaceAll("\\D", " ");
        data.replaceAll(" ", ",").trim();
        String regEx="[' ']+";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(data);
        // Each run of spaces collapses to one comma, e.g. " 30" becomes ",30" and "1 2" becomes
        // "1,2"; trimOne then strips edge commas.
        String cc = m.replaceAll(",").trim();
        String gg = trimOne(cc);
        System.out.println(m.replaceAll(",").trim());
        String[] ar = gg.split(",");  //split:分割
        // split on an empty string yields one empty element; that case is mapped to null so
        // getTime falls back to Chinese numerals.
        if (ar.length == 1) {
            if (ar[0] == null || ar[0].equals("")) {
                ar = null;
            }
        }
        return ar;
    }
    //**************************去首尾的","

    /**
     * 日期有效字符局部去逗号
     * @param str
     * @return
     */
    private  String   trimOne(String str){

        // Recurses until neither end is a comma: ",,5," becomes "5", and "," becomes "".
        if(str.startsWith(",")){
            str = trimOne(new String( new StringBuffer(str).deleteCharAt(0)));

        }else if(str.endsWith(",")){

            str = trimOne(new String( new StringBuffer(str).deleteCharAt(str.length()-1)));
        }
        return str;
    }


    /**
     * 日期字符转秒
     * @param str
     * @return
     */
    private long dateStr2Long(String str){
        // Units not listed here, including ":", give 0 seconds. 小时 is only reached as "时", because
        // getDateKey searches for "时".
        long result=0;
        if(str!=null){
            if(str.equals("小时")||str.equals("时")){
                result=3600;
            }else if(str.equals("刻钟")){
                result=900;
            }else if(str.equals("分钟")||str.equals("分")){
                result=60;
            }else if(str.equals("秒")){
                result=1;
            }
        }
        return  result;
    }

    /**
     * 中文数字增量
     * @param splitWords
     * @return
     */
    private  String continuousNumb(String splitWords) {
        StringBuilder sb = new StringBuilder();
        // The text is reversed so scanning starts from the end of the span. The loop skips
        // non-numerals until the first numeral, collects the run of numerals after it, and stops
        // at the next non-numeral. "过二十五" gives "五十二", which is reversed back to "二十五".
        String[] wordsArry = string2array(new StringBuffer(splitWords).reverse().toString());

        for (int i = 0; i < wordsArry.length; i++) {
            if (isNumber(wordsArry[i])) {
                sb.append(wordsArry[i]);
                System.out.println("存的数字"+wordsArry[i]);
                if(i<wordsArry.length-1){
                    if(isNumber(wordsArry[i+1])){//下一个符合数字
                        continue;
                    }else{//下一个不符合
                        break;
                    }
                }else{//最後一个直接退出
                    break;
                }
            }
        }
        // Reversing restores reading order, so the result is the last run of Chinese numerals in
        // the span.
        return sb.reverse().toString();
    }

    /**
     * 中文字符运算转化为数字
     * @param str
     * @return
     */
    private int string2int(String str){
        int i = 0;
        if(str!=null&&!"".equals(str)){
            int befortNum=0;
            int tenNum=0;
            int afterNum=0;
            // 十 splits the number into tens and units. "二十五" gives 2×10 plus "十五", where 十 maps to
            // "" and 五 to 5, so 25. "十五" takes the start==0 branch: 10 + 5 = 15. A string without
            // 十, such as "三", goes straight to numberArrayChange.
            int start=str.indexOf("十");
            if(start>0){
                String bofortTen=str.substring(0, start);
                befortNum=numberArrayChange(bofortTen.toCharArray())*10;
                if(start<str.length()-1){
                    // For "二十五", length 3 and start 1 give substring(1,3) = "十五". The 十 inside
                    // contributes nothing because numberChange maps it to "".
                    String afterTen=str.substring(str.length()-start-1, str.length());
                    afterNum=numberArrayChange(afterTen.toCharArray());
                }
            }else if(start==0){
                tenNum=10;
                if(start<str.length()-1){
                    String afterTen=str.substring(str.length()-start-1, str.length());
                    afterNum=numberArrayChange(afterTen.toCharArray());
                }
            }else{
                afterNum=numberArrayChange(str.toCharArray());
            }
            i=befortNum+tenNum+afterNum;
        }
        return i;
    }

    /**
     * 字符串转数组
     * @param str
     * @return
     */
    private  String[] string2array(String str){
        String[] wordsArry = new String[0];
        if(str!=null&&!"".equals(str)){
            char[] conCharArry = str.trim().toCharArray();
            // The array is sized from the untrimmed length, so slots past the trimmed text stay
            // null; isNumber treats null as not a numeral.
            wordsArry = new String[str.length()];
            for (int i = 0; i < conCharArry.length; i++) {
                wordsArry[i] = String.valueOf(conCharArry[i]);
            }
        }

        return wordsArry;
    }

    /**
     * 一个字符的数字转化
     * @param c
     * @return
     */
    private  String numberChange(char c){
        // Returns "" for anything outside 一 to 九 and 两, including 十 and digits.
        String result="";
        switch (c) {
            case '一':result = "1";break;
            case '二':result = "2";break;
            case '三':result = "3";break;
            case '四':result="4";break;
            case '五':result="5";break;
            case '六':result="6";break;
            case '七':result="7";break;
            case '八':result="8";break;
            case '九':result="9";break;
            case '两':result="2";break;
            default:break;
        }
        return result;
    }

    /**
     *数组数字转化
     * @param conCharArry
     * @return
     */
    private int numberArrayChange(char[] conCharArry){
        // Digits are concatenated, not added: "三四" gives "34", i.e. 34. If no character maps, the
        // result stays 0.
        int i=0;
        if(conCharArry!=null){
            StringBuilder sb=new StringBuilder();
            for (int j = 0; j < conCharArry.length; j++) {
                sb.append(numberChange(conCharArry[j]));
            }
            System.out.println("中文数组转化"+sb.toString());
            if(!sb.toString().equals("")){
                i=Integer.parseInt(sb.toString());
            }
        }else{
            System.out.println("中文数组转化 null");
        }
        return i;
    }

    /**
     * 中文数字判断
     * @param word
     * @return
     */
    private  boolean isNumber(String word) {
        // Unlike numberChange, this set includes 十, so a run such as "二十五" stays unbroken in
        // continuousNumb.
        boolean isNum = false;
        if (word != null) {
            String[] numbArry = new String[] { "一", "二", "两", "三", "四", "五", "六", "七", "八", "九", "十" };
            for (int i = 0; i < numbArry.length; i++) {
                if (word.equals(numbArry[i])) {
                    System.out.println("取得数字"+numbArry[i]);
                    isNum = true;
                    break;
                }
            }
        }
        return isNum;
    }


    /**
     * 获取中文日期定义index
     */
    private   ArrayList<KYObj> getDateKey(String words){
        ArrayList<KYObj> aList=new ArrayList<KYObj>();
        // 分钟 is checked before 分 so that the longer word claims the match.
        String[] dateArr=new String[]{":","时","刻钟","分钟","分","秒"};
        for (int i = 0; i < dateArr.length; i++) {
            int start=words.indexOf(dateArr[i]);
            if(start>=0){
                KYObj kyObj=new KYObj();
                kyObj.setKey(start);
                kyObj.setValue(dateArr[i]);
                aList.add(kyObj);
                System.out.println("取得日期类描述  "+dateArr[i]+" INDEX= "+start);
                // Matched text is masked with "*" or "**" of the same length, so later indices
                // still line up with the original. After 分钟 is masked, the lone 分 search cannot
                // hit it again.
                words=words.replace(dateArr[i], dateArr[i].length()==1?"*":"**");
            }
        }
        return aList;

    }
    /**
     * 时间键值对象
     *
     */
    private class KYObj {
        /**
         * Index of the unit's first occurrence in the input; auto-unboxed in getTime.
         */
        private Integer key;
        private String value;

        public Integer getKey() {
            return key;
        }

        public void setKey(Integer key) {
            this.key = key;
        }
        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

    }

}
