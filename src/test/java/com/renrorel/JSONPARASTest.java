/*
 * Checks JSONPARAS's reflection mapping from org.json values onto objects with public fields.
 * getView fills one object by matching keys to field names, and getViews maps each element of an
 * array. Song covers primitives, boxed numbers, dates given as text and as epoch millis, arrays,
 * lists, a list of lists and a nested object. The input also holds keys that match no field, which
 * must be ignored.
 */
package com.renrorel;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JSONPARASTest {

    /**
     * octave is boxed so that a missing key can be seen as null rather than 0.
     */
    public static class Note {
        public String name;
        public Integer octave;
    }

    public static class Song {
        public Long id;
        public int plays;
        public double rating;
        public boolean free;
        public String title;
        public Date released;
        public Date added;
        public int[] keys;
        public String[] tags;
        public List<Note> notes;
        public List<List<Note>> chords;
        public Note first;
    }

    /**
     * The second note has no octave, and "unknown" keys appear both in first and at the top level.
     * Neither key matches a field.
     */
    private static final String SONG = "{\"id\":7,\"plays\":3,\"rating\":4.5,\"free\":true,\"title\":\"Für Elise\","
            + "\"released\":\"2012-12-11 08:24:50\",\"added\":1355187890000,\"keys\":[1,2,3],\"tags\":[\"a\",\"b\"],"
            + "\"notes\":[{\"name\":\"E\",\"octave\":5},{\"name\":\"D\"}],"
            + "\"chords\":[[{\"name\":\"C\"}],[{\"name\":\"E\"},{\"name\":\"G\"}]],"
            + "\"first\":{\"name\":\"E\",\"unknown\":1},\"unknown\":\"x\"}";

    @Test
    public void getViewFillsFieldsByName() throws Exception {
        Song song = JSONPARAS.getView(Song.class, new JSONObject(SONG));
        assertEquals(Long.valueOf(7), song.id);
        assertEquals(3, song.plays);
        assertEquals(4.5, song.rating, 0);
        assertEquals(true, song.free);
        assertEquals("Für Elise", song.title);
        // The text is read as GMT+8, so 08:24:50 becomes 00:24:50 UTC on 2012-12-11, which is
        // 1355185490000 ms.
        assertEquals("a date string is a GMT+8 time", 1355185490000L, song.released.getTime());
        // A number is taken directly as epoch milliseconds, here 40 minutes after released.
        assertEquals(1355187890000L, song.added.getTime());
        assertArrayEquals(new int[] { 1, 2, 3 }, song.keys);
        assertArrayEquals(new String[] { "a", "b" }, song.tags);
        assertEquals(2, song.notes.size());
        assertEquals(Integer.valueOf(5), song.notes.get(0).octave);
        assertNull(song.notes.get(1).octave);
        // The element type of the inner list has to be resolved from List<List<Note>>. Index 1 of
        // the second chord is G.
        assertEquals("G", song.chords.get(1).get(1).name);
        assertEquals("E", song.first.name);
    }

    @Test
    public void getViewsMapsEachElementAndGivesNullForAnEmptyArray() throws Exception {
        assertEquals(asList("a", "b"), JSONPARAS.getViews(String.class, new JSONArray("[\"a\",\"b\"]")));
        assertEquals(asList(4L, 5L), JSONPARAS.getViews(Long.class, new JSONArray("[4,5]")));
        // The middle element 3 is no object, so only A and B map, and B ends up at index 1.
        List<Note> notes = JSONPARAS.getViews(Note.class, new JSONArray("[{\"name\":\"A\"},3,{\"name\":\"B\"}]"));
        assertEquals("an element that is no object is dropped", 2, notes.size());
        assertEquals("B", notes.get(1).name);
        // An empty array gives null, not an empty list, so callers must check for null.
        assertNull(JSONPARAS.getViews(Note.class, new JSONArray("[]")));
    }

    @Test
    public void aJsonNullStringKeepsTheDefaultAndIsDroppedFromAList() throws Exception {
        // A JSON null leaves the String field at its default null.
        assertNull(JSONPARAS.getView(Song.class, new JSONObject("{\"title\":null}")).title);
        // In a String list a null element is skipped, so three elements yield two.
        assertEquals(asList("a", "b"), JSONPARAS.getViews(String.class, new JSONArray("[\"a\",null,\"b\"]")));
    }

    @Test
    public void anUnreadableDateLeavesTheFieldUnset() throws Exception {
        // Text that cannot be parsed as a date leaves the field null instead of failing the whole
        // object.
        assertNull(JSONPARAS.getView(Song.class, new JSONObject("{\"released\":\"soon\"}")).released);
        // A date without a time still produces a Date; the test checks only its class, not its
        // value.
        assertEquals(Date.class, JSONPARAS.getView(Song.class, new JSONObject("{\"released\":\"2012-12-11\"}")).released.getClass());
    }
}
