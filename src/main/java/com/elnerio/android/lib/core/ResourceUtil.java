/*
 * Reads strings and bitmaps from resource files packed on the class path, using the generated R
 * nested classes to map IDs to names through reflection. One shared instance holds the XML parser,
 * two lazily filled ID-to-string caches, the context and a density folder name. init stores the
 * context and density that getBitmap, and getString's Android fallback, depend on, so it must run
 * first. getString prefers the bundled strings.xml files, which are parsed once, while getBitmap
 * finds the drawable field for an ID and reads the matching PNG.
 */
package com.elnerio.android.lib.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.util.Xml;

import com.elnerio.android.lib.CheckoutActivity;
import com.elnerio.android.lib.R;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ResourceUtil
{

    /**
     * Shared by every loadStrings call, and each call points it at a new stream with setInput.
     */
    private XmlPullParser parser;

    /**
     * Values from res/values/strings.xml keyed by resource ID; null until the first getString that
     * finds that file.
     */
    private SparseArray stringsByKey;
    /**
     * Values for the device language, filled on the first non-English lookup and never reloaded
     * afterwards.
     */
    private SparseArray localizedStrings;

    private Context context;
    /**
     * Folder suffix (ldpi, mdpi or hdpi) set by init and used to build drawable paths.
     */
    private String densityQualifier;

    /**
     * Created when the class loads, so the parser exists before any static method runs.
     */
    private static ResourceUtil instance = new ResourceUtil();

    /**
     * If the factory fails, parser stays null and loadStrings later fails inside its own catch,
     * which only logs.
     */
    private ResourceUtil()
    {
        try
        {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            parser = factory.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        } catch (XmlPullParserException e)
        {
            Log.w(CheckoutActivity.TAG, "Error to create resource util.", e);
        }
    }

    /**
     * Scans the declared fields by name and returns the matching field's int value, or 0 when no
     * field has that name.
     */
    private static int getIntField(Object instance, Class type, String fieldName) throws IllegalAccessException
    {
        int result = 0;

        Field[] fields = type.getDeclaredFields();

        for (Field field : fields)
        {
            String name = field.getName();

            if (fieldName.equals(name))
            {
                result = field.getInt(instance);
                break;
            }
        }

        return result;
    }

    /**
     * Looks for the R nested class with this simple name, such as string or drawable, first among
     * R's declared classes and then by loading R$name directly; logs and returns null if both
     * fail.
     */
    private static Class getResourceClass(String innerClass)
    {
        Class clazz = null;

        try
        {
            Class riClass = Class.forName(R.class.getName());

            if (riClass != null)
            {
                Class[] innerClasses = riClass.getDeclaredClasses();
                for (Class c : innerClasses)
                {
                    String name = c.getSimpleName();

                    if (name.equals(innerClass))
                    {
                        clazz = c;
                        break;
                    }
                }
            }

            if (clazz == null)
            {
                clazz = Class.forName("com.elnerio.android.lib.R$" + innerClass);
            }
        } catch (Exception ex)
        {
            Log.w(CheckoutActivity.TAG, "Error to get resource inner class.", ex);
        }

        return clazz;
    }

    /**
     * Returns the text for a resource ID: "" if an exception interrupts the lookup, and null when
     * a bundled file lacks the ID.
     */
    public static String getString(int id)
    {
        InputStream inputStream = null;
        InputStream localizedInputStream = null;

        String result = "";

        try
        {
            // A language code such as "fr" selects res/values-fr/strings.xml; for "en" only the
            // default file is consulted.
            String language = Locale.getDefault().getLanguage();

            // Both streams are opened on every call even when the caches are already filled; the
            // finally block closes them.
            inputStream = ResourceUtil.class.getClassLoader().getResourceAsStream("res/values/strings.xml");
            localizedInputStream = ResourceUtil.class.getClassLoader().getResourceAsStream("res/values-" + language + "/strings.xml");

            Class stringClass;

            if (inputStream == null)
            {
                // No bundled strings.xml: resolve through the Android resources
                stringClass = ResourceUtil.getResourceClass("string");
                // Only an ID that appears as a field value in R.string goes to Android resources;
                // any other ID keeps the "" result.
                for (Field field : stringClass.getDeclaredFields())
                {
                    if (field.getInt(stringClass) == id)
                    {

                        // Needs the context stored by init; without it this throws, and the catch
                        // leaves the result as "".
                        result = instance.context.getResources().getString(id);
                    }
                }
            } else
            {
                // Parsed only on first use; later calls read the cache.
                if (instance.stringsByKey == null)
                {
                    instance.stringsByKey = new SparseArray();
                    ResourceUtil.loadStrings(inputStream, instance.stringsByKey, "string");
                }

                if (language.equalsIgnoreCase("en"))
                {
                    result = (String) instance.stringsByKey.get(id);
                } else
                {

                    // Filled once; IDs that are missing here fall back to the default strings
                    // below.
                    if (instance.localizedStrings == null)
                    {
                        instance.localizedStrings = new SparseArray();
                        ResourceUtil.loadStrings(localizedInputStream, instance.localizedStrings, "string");
                    }

                    result = (String) instance.localizedStrings.get(id);

                    if (result == null)
                    {
                        result = (String) instance.stringsByKey.get(id);
                    }
                }
            }
        } catch (Exception ex)
        {
            Log.w(CheckoutActivity.TAG, "Error to get string.", ex);
        } finally
        {
            if (inputStream != null)
            {
                try
                {
                    inputStream.close();
                } catch (IOException e)
                {
                    Log.w(CheckoutActivity.TAG, "Error to clode input stream.", e);
                }
            }

            if (localizedInputStream != null)
            {
                try
                {
                    localizedInputStream.close();
                } catch (IOException e)
                {
                    Log.w(CheckoutActivity.TAG, "Error to clode input stream.", e);
                }
            }
        }

        return result;
    }

    /**
     * The context must be an Activity, because its window manager supplies the display metrics.
     * Low, medium and high density map to ldpi, mdpi and hdpi; any other density, such as 320 dpi,
     * keeps the hdpi default.
     */
    public static void init(Context context)
    {
        ResourceUtil.instance.context = context;

        String result = "hdpi";

        DisplayMetrics metrics = new DisplayMetrics();

        ((Activity) ResourceUtil.instance.context).getWindowManager().getDefaultDisplay().getMetrics(metrics);

        switch (metrics.densityDpi)
        {
            case DisplayMetrics.DENSITY_LOW:
                result = "ldpi";
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                result = "mdpi";
                break;
            case DisplayMetrics.DENSITY_HIGH:
                result = "hdpi";
                break;
        }

        ResourceUtil.instance.densityQualifier = result;
    }

    /**
     * Parses a strings.xml stream into map. Each text is keyed by the int of the field in the R
     * nested class named parent whose name equals the item's single attribute value.
     */
    private static void loadStrings(InputStream inputStream, SparseArray map, String parent)
    {
        try
        {
            Class stringClass = ResourceUtil.getResourceClass(parent);
            // This instance serves only as the object argument for Field.getInt.
            Object stringResources = stringClass.newInstance();

            XmlPullParser parser = ResourceUtil.instance.parser;
            parser.setInput(inputStream, "UTF-8");
            parser.next();

            boolean isItemTag = false;
            String id = null;

            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                if (eventType == XmlPullParser.START_DOCUMENT)
                {

                    Log.v(CheckoutActivity.TAG, "--- Start XML ---");
                } else if (eventType == XmlPullParser.START_TAG)
                {

                    Log.v(CheckoutActivity.TAG, "START_TAG: " + parser.getName());
                    // Any tag with exactly one attribute counts as an item, and that attribute
                    // value, such as the name in a string tag, becomes the key.
                    if (Xml.asAttributeSet(parser).getAttributeCount() == 1)
                    {
                        id = Xml.asAttributeSet(parser).getAttributeValue(0);
                        isItemTag = true;
                    }

                } else if (eventType == XmlPullParser.END_TAG)
                {

                    Log.v(CheckoutActivity.TAG, "END_TAG: " + parser.getName());
                } else if (eventType == XmlPullParser.TEXT)
                {
                    // Only the first text event after an item tag is stored, because every text
                    // event clears the flag.
                    if (isItemTag)
                    {
                        String value = parser.getText();

                        // Undoes the Android escapes: a literal backslash-n becomes the platform
                        // line separator, and backslash-question-mark and backslash-apostrophe
                        // lose their backslash.
                        value = value.replaceAll("\\\\n", System.getProperty("line.separator"));
                        value = value.replace("\\?", "?");
                        value = value.replace("\\'", "'");

                        // An unknown name yields 0, so such texts are stored under key 0.
                        int resId = ResourceUtil.getIntField(stringResources, stringClass, id);

                        map.put(resId, value);
                    }

                    isItemTag = false;
                }
                eventType = parser.next();
            }
            Log.v(CheckoutActivity.TAG, "\n--- End XML ---");

        } catch (Exception ex)
        {
            // A failure stops the parse and leaves map holding the entries read so far.
            Log.w(CheckoutActivity.TAG, ex.getMessage(), ex);
        }
    }

    /**
     * Returns the bitmap for the R.drawable field whose value equals id, read from
     * res/drawable-<density>/<field name>.png. Returns null if no field matches or any error
     * occurs.
     */
    public static Bitmap getBitmap(int id)
    {
        Bitmap result = null;

        try
        {
            Class drawableClass = ResourceUtil.getResourceClass("drawable");

            for (Field field : drawableClass.getDeclaredFields())
            {
                if (field.getInt(drawableClass) == id)
                {
                    InputStream inputStream = ResourceUtil.class.getClassLoader()
                            .getResourceAsStream("res/drawable-" + ResourceUtil.instance.densityQualifier + "/" + field.getName() + ".png");

                    // Fall back to the hdpi image when none exists for the current density
                    if (!ResourceUtil.instance.densityQualifier.equals("hdpi") && inputStream == null)
                    {
                        inputStream = ResourceUtil.class.getClassLoader()
                                .getResourceAsStream("res/drawable-hdpi/" + field.getName() + ".png");
                    }
                    // decodeStream gives null when neither path had the image.
                    result = BitmapFactory.decodeStream(inputStream);
                    if (inputStream != null)
                        inputStream.close();
                    // Stops after the first field with this ID.
                    break;
                }
            }
        } catch (Exception ex)
        {
            Log.w(CheckoutActivity.TAG, "Error to get bitmap.", ex);
        }

        return result;
    }
}
