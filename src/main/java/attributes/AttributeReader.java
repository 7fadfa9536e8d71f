/*
 * Reads attributes from a TypedArray only when the parser's current element declares them in the
 * Android namespace, and otherwise returns the caller's default or null. Each getter pairs
 * hasAttribute with one TypedArray accessor at the given index. The parser and the typed array
 * must therefore describe the same element, and index must match the position in the attrs array
 * passed to obtainStyledAttributes. Colours are read either from a literal colour integer or from
 * a referenced resource. getColorStateListAttr yields a ColorStateList, while getStateAttr wraps
 * the colour in a ResolvedValue.
 */
package attributes;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.core.content.res.ResourcesCompat;

import org.xmlpull.v1.XmlPullParser;

public abstract class AttributeReader {

    /**
     * hasAttribute looks only in this namespace, so an attribute written under another prefix,
     * such as app:, counts as absent.
     */
    private static final String ANDROID_NAMESPACE = "http://schemas.android.com/apk/res/android";

    // colour 颜色
    public static int getColorAttr(TypedArray typedArray, XmlPullParser xmlPullParser,
                                   String attribute, int index, int defaultValue) {
        // When the attribute is absent the typed array is never queried, so a stale or mismatched
        // index cannot leak a value.
        if (!hasAttribute(xmlPullParser, attribute)) {
            return defaultValue;
        } else {
            return typedArray.getColor(index, defaultValue);
        }
    }

    // 颜色状态列表 颜色的设定状态，如选择时的颜色、失去焦点时的颜色等
    public static ColorStateList getColorStateListAttr(TypedArray typedArray, XmlPullParser xmlPullParser,
                                                       Resources.Theme theme, String attribute, int index) {  //index 属性的索引值
        if (hasAttribute(xmlPullParser, attribute)) {
            final TypedValue value = new TypedValue(); //获取属性值
            typedArray.getValue(index, value);
            // TYPE_ATTRIBUTE means the value is still a theme reference such as ?attr/x, which
            // happens when the array was obtained without a theme. It is rejected here rather than
            // being misread as a resource id.
            if (value.type == TypedValue.TYPE_ATTRIBUTE) {
                throw new UnsupportedOperationException(
                        "Failed to resolve attribute at index " + index + ": " + value);
            }

           //值为颜色整数的情况下
            if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT
                    && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
                return colorStateListFromValue(value);  //返回颜色状态类表
            }
            //资源的唯一id获取ColorStateList对象
            return ResourcesCompat.getColorStateList(typedArray.getResources(),
                    typedArray.getResourceId(index, 0), theme);
        }
        // Null signals that the XML did not set the attribute, so callers can tell "unset" apart
        // from any real colour.
        return null;
    }

    private static ColorStateList colorStateListFromValue(TypedValue tv) {
        // valueOf builds a one-colour list that applies to all states.
        return ColorStateList.valueOf(tv.data);
    }

    // 读取颜色属性，未设置或无法解析时返回默认颜色
    public static ResolvedValue getStateAttr(TypedArray a, XmlPullParser parser, Resources.Theme theme,
                                             String name, int index, int defaultValue) {
        if (hasAttribute(parser, name)) {
            TypedValue value = new TypedValue();
            a.getValue(index, value);
            if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT
                    && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
                return ResolvedValue.fromColor(value.data); //data 这里是颜色值
            } else {
                // If the referenced resource cannot be turned into a ResolvedValue, the default
                // colour is wrapped instead.
                ResolvedValue resolved = ResolvedValue.inflate(a.getResources(),
                        a.getResourceId(index, 0), theme);
                return resolved != null ? resolved : ResolvedValue.fromColor(defaultValue);
            }

        }
        return ResolvedValue.fromColor(defaultValue);
    }

    public static TypedArray obtainStyledAttributes(Resources res, Resources.Theme theme,
                                                    AttributeSet set, int[] attrs) {
        // With no theme, res.obtainAttributes cannot resolve ?attr references, and
        // getColorStateListAttr then throws on them. Passing 0 for both style arguments means no
        // default style fills in missing values.
        return theme == null ? res.obtainAttributes(set, attrs)
                : theme.obtainStyledAttributes(set, attrs, 0, 0);
    }

    public static boolean hasAttribute(XmlPullParser xmlPullParser, String attribute) {
        // Any non-null value counts as present, including an empty string.
        return xmlPullParser.getAttributeValue(ANDROID_NAMESPACE, attribute) != null;
    }

    public static boolean getBooleanAttr(TypedArray typedArray, XmlPullParser xmlPullParser,
                                            String attribute, int index, boolean defaultValue) {
        if (!hasAttribute(xmlPullParser, attribute)) {
            return defaultValue;
        } else {
            return typedArray.getBoolean(index, defaultValue);
        }
    }

    public static int getIntAttr(TypedArray typedArray, XmlPullParser xmlPullParser,
                                 String attribute, int index, int defaultValue) {
        if (!hasAttribute(xmlPullParser, attribute)) {
            return defaultValue;
        } else {
            return typedArray.getInt(index, defaultValue);
        }
    }

    public static float getFloatAttr(TypedArray typedArray, XmlPullParser xmlPullParser,
                               String attribute, int index, float defaultValue) {
        if (!hasAttribute(xmlPullParser, attribute)) {
            return defaultValue;
        } else {
            return typedArray.getFloat(index, defaultValue);
        }
    }

    /**
     * peekValue hands back the raw TypedValue without converting it, and null is returned when the
     * XML omits the attribute.
     */
    public static TypedValue peekAttrValue(TypedArray typedArray, XmlPullParser xmlPullParser,
                                           String attribute, int index) {
        if (!hasAttribute(xmlPullParser, attribute)) {
            return null;
        } else {
            return typedArray.peekValue(index);
        }
    }

    public static String getStringAttr(TypedArray typedArray, XmlPullParser xmlPullParser,
                                       String attribute, int index) {
        if (!hasAttribute(xmlPullParser, attribute)) {
            return null;
        } else {
            return typedArray.getString(index);
        }
    }


    public static int getResourceIdAttr(TypedArray typedArray, XmlPullParser xmlPullParser,
                                        String attribute, int index, int defaultValue) {
        if (!hasAttribute(xmlPullParser, attribute)) {
            return defaultValue;
        } else {
            // The default is also returned when the attribute is present but holds no resource
            // reference.
            return typedArray.getResourceId(index, defaultValue);
        }
    }



}
