package pw.cyvinia.project.framework.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/*
String类扩展方法
 */
public abstract class StringUtils {
    public static boolean hasText(String str){
        if(str == null || str.trim().length() == 0){
            return false;
        }
        return true;
    }

    /*
    分割字符串，返回字符串数组
     */
    public static String[] splitAsArray(String str,String regex){
        return split(str,regex).toArray(new String[]{});
    }

    /*
    分割字符串结果转成字符串数组
     */
    public static List<String> split(String str,String regex){
        if(!hasText(str))
            return new ArrayList<String>();
        List<String> strings = new ArrayList<String>();
        String[] segments = str.split(regex);
        for(String segment:segments){
            if(hasText(segment))
                strings.add(segment);
        }
        return strings;
    }

    /*
    使用逗号联接字符串数组
     */
    public static String join(String[] strings){
        return join(strings,',');
    }

    /*
    使用指定分隔符联接字符串数组
     */
    public static String join(String[] strings,char delimiter){
        if(strings == null || strings.length == 0)
            return "";

        StringBuilder sb = new StringBuilder();
        for(String str:strings){
            if(hasText(str))
                sb.append(str).append(delimiter);
        }

        if(sb.length() > 0)
            sb.deleteCharAt(sb.length() - 1);

        return sb.toString();
    }

    /*
    使用逗号联接字符串列表
     */
    public static String join(Collection<String> stringCollection){
        return join(stringCollection,',');
    }

    /*
    使用指定分隔符联接字符串列表
     */
    public static String join(Collection<String> stringCollection,char delimiter){
        if(stringCollection == null || stringCollection.isEmpty())
            return "";

        StringBuilder sb = new StringBuilder();
        for(String str:stringCollection){
            if(hasText(str))
                sb.append(str).append(delimiter);
        }

        if(sb.length() > 0)
            sb.deleteCharAt(sb.length() - 1);

        return sb.toString();
    }

    public static String trim(String str){
        if(str == null)
            return null;

        return str.trim();
    }

    /*
    左侧补全数字
     */
    public static String padLeft(int number,int length){
        String numStr = String.valueOf(number);

        if(numStr.length() >= length){
            return numStr;
        }

        StringBuilder str = new StringBuilder(length);

        while(str.length() < (length - numStr.length())){
            str.append("0");
        }

        str.append(numStr);

        return str.toString();
    }

    /*
    提取模板中的内容，pairs依次为起始标记与结束标记，每一对标记之间的内容被提取到结果数组中，
    标记未找到时对应结果为空字符串
     */
    public static String[] extract(String tpl,String[] pairs){
        if(!hasText(tpl) || pairs == null || pairs.length == 0 || (pairs.length % 2) != 0)
            return new String[]{};

        String[] result = new String[pairs.length / 2];

        int j=0;

        String toUse = tpl;

        for(int i=0; i<pairs.length; i+=2){
            int pos = toUse.indexOf(pairs[i]) + pairs[i].length();
            int pos2 = toUse.indexOf(pairs[i + 1], pos);
            // pos小于起始标记长度说明起始标记未找到
            if(pos < pairs[i].length() || pos2 == -1)
                result[j] = "";
            else
                result[j] = toUse.substring(pos,pos2);
            j++;
        }

        return result;
    }

    public static String escapeHtml(String html){
        if(!hasText(html))
            return html;
        String[] srcArr = new String[]{"&","\"","<",">"};
        String[] dstArr = new String[]{"&amp;","&quot;","&lt;","&gt;"};

        for(int i=0; i<srcArr.length; i++){
            html = html.replaceAll(srcArr[i],dstArr[i]);
        }

        return html;
    }

    /*
    输出int数组内容
     */
    public static String arrayToStr(int[] array){
        if(array == null){
            return "null";
        }

        StringBuilder str = new StringBuilder("[");
        for(int i:array){
            str.append(i).append(",");
        }
        if(array.length > 0)
            str.deleteCharAt(str.length() - 1);
        str.append("]");

        return str.toString();
    }

    /*
    转成驼峰格式
     */
    public static String toCammelCase(String str){
        if(!hasText(str))
            return str;
        return new String(str.charAt(0) + "").toLowerCase() + str.substring(1);
    }

    /*
    过滤utf8mb4字符
     */
    public static String filterUtf8mb4(String str){
        if(!hasText(str))
            return str;
        str = str.replaceAll("[^\\u0000-\\uFFFF]", "").trim();
        return str;
    }

}
