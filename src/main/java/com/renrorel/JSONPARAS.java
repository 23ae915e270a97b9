/*
 * Maps org.json values onto Java objects by reflection. getView creates an instance with the
 * no-argument constructor. For each key that names a declared field, it converts the value by the
 * field's simple type name, recursing into getView for nested objects and into getViewsH and
 * getViews for typed lists. A value that fails to convert skips only its own field or element, so
 * JSON that matches in part still yields an object, with the other fields left at their defaults.
 * MyType is the classifier every method switches on.
 */
package com.renrorel;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JSONPARAS {

    private enum MyType {
        Long,
        Integer,
        Double,
        Boolean,
        String,
        Date,
        List,
        ArrayList,
        Default;
        /**
         * Tries the enum names first, so Integer, Date or List map directly; the primitive names
         * int, long, double and boolean map to their boxed kinds, and anything else, for example
         * float or a custom class, becomes Default.
         */
        public static MyType getValue( String key ) {
            MyType temp;
            try {
                temp = MyType.valueOf( key );
            }
            catch ( Exception e ) {
                if ( key.equals( "int" ) )
                    temp = Integer;
                else if ( key.equals( "long" ) )
                    temp = Long;
                else if ( key.equals( "double" ) )
                    temp = Double;
                else if ( key.equals( "boolean" ) )
                    temp = Boolean;
                else
                    temp = Default;
            }
            return temp;
        }
    }

    private JSONPARAS() {
    }

    public static <T> T getView( Class<T> clzz, JSONObject jo )
            throws InstantiationException, IllegalAccessException {
        T result = clzz.newInstance();
        Iterator<String> it = jo.keys();
        Field field;
        Class<?> valueType;
        Object o = null;
        String name;
        while ( it.hasNext() ) {
            name = it.next();
            try {
                // getDeclaredField sees only fields declared on clzz itself, so keys that match
                // inherited fields are ignored along with unknown keys.
                field = clzz.getDeclaredField( name );
            }
            catch ( Exception e ) {
                continue;
            }
            valueType = field.getType();
            ParameterizedType pt;
            switch ( MyType.getValue( valueType.getSimpleName() ) ) {
                case Long:
                    o = jo.optLong( name );
                    break;
                case Integer:
                    // Integer, Double and Boolean take the raw JSON value; Field.set then unboxes
                    // or widens it, and a value of the wrong kind throws inside the final try,
                    // leaving the field unchanged.
                    o = jo.opt( name );
                    break;
                case Double:
                    o = jo.opt( name );
                    break;
                case Boolean:
                    o = jo.opt( name );
                    break;
                case String:
                    // JSON null becomes Java null here, so the check below skips it rather than
                    // storing the text null.
                    o = jo.isNull( name ) ? null : jo.optString( name );
                    break;
                // 日期，时间戳或字符串
                case Date:
                    // optLong gives 0 for a non-numeric value, so text goes to coverStringToDate
                    // and a nonzero number is treated as a timestamp; a literal 0 also takes the
                    // text path.
                    long val = jo.optLong( name );
                    if ( 0l == val )
                        o = DateDifferent.coverStringToDate( jo.optString( name ) );
                    else
                        // 时间戳 返回 GMT8
                        o = DateDifferent.getDateAsGMT8( val );
                    break;
                // 实体列表
                case List:
                case ArrayList:
                    // The declared generic type supplies the element type, for example String for
                    // a List<String> field.
                    pt = (ParameterizedType) field.getGenericType();
                    try {
                        o = getViewsH( pt, jo.getJSONArray( name ) );
                    }
                    catch ( Exception e ) {
                        continue;
                    }
                    break;
                // 默认为引用类型
                case Default:
                    // 数组类型
                    if ( valueType.isArray() ) {
                        // Element values come from inflateArray; for entity component types the
                        // array has the right length but every slot stays at its default.
                        final Class<?> componentType = valueType.getComponentType();
                        try {
                            JSONArray jr = jo.getJSONArray( name );
                            o = inflateArray( componentType, jr );
                            // 此处特殊：数组赋值
                            field.setAccessible( true );
                            field.set( result, o );
                        }
                        catch ( Exception e ) {

                        }
                        // 捕获异常后 为“数组类型”赋值完毕 返回到循环
                        continue;
                    }
                    try {
                        // Nested objects recurse with the field's own class, so a missing value, a
                        // non-object value or a failed instantiation of that class skips the
                        // field.
                        o = getView( valueType, jo.getJSONObject( name ) );
                    }
                    catch ( Exception e ) {
                        continue;
                    }
                    break;
            }
            // A skipped or null value leaves whatever the constructor assigned to the field.
            if ( null == o || JSONObject.NULL == o )
                continue;

            try {
                field.setAccessible( true );
                field.set( result, o );
            }
            catch ( Exception e ) {
            }
        }
        return result;
    }

    /**
     * Builds an array of exactly jr.length() slots; Array.set unboxes into primitive arrays, so
     * JSON [1, 2] for an int[] field yields {1, 2}, and unreadable numbers become 0.
     */
    private static Object inflateArray( Class<?> componentType, JSONArray jr ) {
        int length = jr.length();
        Object value = Array.newInstance( componentType, length );
        switch ( MyType.getValue( componentType.getSimpleName() ) ) {
            case Long:
                for ( int i = 0; i < length; i++ )
                    Array.set( value, i, jr.optLong( i ) );
                break;
            case Integer:
                for ( int i = 0; i < length; i++ )
                    Array.set( value, i, jr.optInt( i ) );
                break;
            case Double:
                for ( int i = 0; i < length; i++ )
                    Array.set( value, i, jr.optDouble( i ) );
                break;
            case Boolean:
                for ( int i = 0; i < length; i++ )
                    Array.set( value, i, jr.optBoolean( i ) );
                break;
            case String:
                for ( int i = 0; i < length; i++ )
                    Array.set( value, i, jr.isNull( i ) ? null : jr.optString( i ) );
                break;
            // 实体类型 只能从JOSNObject中传入，
            case Default:
                break;
        }
        return value;
    }

    /**
     * Uses the first type argument. For List<List<Long>> it builds an outer ArrayList and recurses
     * per element, and an element that is not an array fails inside the recursion and is dropped.
     */
    public static Object getViewsH( ParameterizedType pt, JSONArray jr )
            throws InstantiationException, IllegalAccessException {
        List result;
        Type t = pt.getActualTypeArguments()[0];
        if ( t instanceof ParameterizedType == false )
            result = getViews( (Class<?>) t, jr );
        else {
            result = new ArrayList();
            ParameterizedType pt1 = (ParameterizedType) t;
            int length = jr.length();
            for ( int i = 0; i < length; i++ )
                try {
                    result.add( getViewsH( pt1, jr.optJSONArray( i ) ) );
                }
                catch ( Exception e ) {
                }
        }
        return result;
    }

    /**
     * @param clzz 实体对象或基本类
     */
    public static <T> List<T> getViews( Class<T> clzz, JSONArray jr )
            throws InstantiationException, IllegalAccessException {
        // Returns null, not an empty list, when the array has no elements, so a field mapped from
        // [] keeps its default.
        ArrayList result = null;
        int length = jr.length();
        if ( length <= 0 )
            return result;
        result = new ArrayList();
        Object object = null;
        switch ( MyType.getValue( clzz.getSimpleName() ) ) {
            case Long:
                for ( int i = 0; i < length; i++ ) {
                    // optLong, optInt, optDouble and optBoolean always return a boxed value, so
                    // the null check never skips and unreadable elements come out as 0, NaN or
                    // false.
                    object = jr.optLong( i );
                    if ( null == object || JSONObject.NULL == object )
                        continue;
                    result.add( clzz.cast( object ) );
                }
                break;
            case Integer:
                for ( int i = 0; i < length; i++ ) {
                    object = jr.optInt( i );
                    if ( null == object || JSONObject.NULL == object )
                        continue;
                    result.add( clzz.cast( object ) );
                }
                break;
            case Double:
                for ( int i = 0; i < length; i++ ) {
                    object = jr.optDouble( i );
                    if ( null == object || JSONObject.NULL == object )
                        continue;
                    result.add( clzz.cast( object ) );
                }
                break;
            case Boolean:
                for ( int i = 0; i < length; i++ ) {
                    object = jr.optBoolean( i );
                    if ( null == object || JSONObject.NULL == object )
                        continue;
                    result.add( clzz.cast( object ) );
                }
                break;
            case String:
                for ( int i = 0; i < length; i++ ) {
                    object = jr.isNull( i ) ? null : jr.optString( i );
                    if ( null == object || JSONObject.NULL == object )
                        continue;
                    result.add( clzz.cast( object ) );
                }
                break;
            case Date:
                for ( int i = 0; i < length; i++ ) {
                    long val = jr.optLong( i );
                    // Same rule as the Date field case: zero means the text is parsed, otherwise
                    // the timestamp is converted.
                    object = 0l == val ? DateDifferent.coverStringToDate( jr.optString( i ) ) : DateDifferent.getDateAsGMT8( val );
                    if ( null == object )
                        continue;
                    result.add( clzz.cast( object ) );
                }
                break;
            case Default:
                for ( int i = 0; i < length; i++ )
                    try {
                        // Elements that are not objects are dropped through JSONException, but a
                        // failed instantiation propagates to the caller.
                        result.add( getView( clzz, jr.getJSONObject( i ) ) );
                    }
                    catch ( JSONException e ) {
                    }
                break;
        }
        return result;
    }
}
