/*
 * Checks that every JCE struct in the protocol package comes back unchanged from its own encoding.
 * Each struct is built by reflection with a distinct value in every field, written to bytes and
 * read back through JceUtils, and the two are compared as text. The shared counter next gives each
 * field a different value, so two fields swapped in the encoding would not compare equal. describe
 * walks nested structs, lists and byte arrays, so values below the top level are compared too.
 */
package com.tencent.grobot.presenter.jce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.qq.taf.jce.JceStruct;
import com.tencent.grobot.presenter.transport.JceUtils;

import org.junit.Test;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

/** Every struct of the robot's protocol comes back from its own bytes as it was written. */
public class JceStructsTest {
    /**
     * Supplies the numbers for value; every call takes the next one, so fields of nested structs
     * and list elements get values apart from their parents'.
     */
    private int next = 1;

    @Test
    public void everyStructRoundTrips() throws Exception {
        // Reads the source tree relative to the working directory, so the test must run from the
        // module root. If the directory is missing, list returns null and the loop throws.
        String[] files = new File("src/main/java/com/tencent/grobot/presenter/jce").list();
        int structs = 0;
        for (String file : files) {
            // Each file name without .java is loaded as a class in this test's package. Files
            // whose classes are not JceStructs are skipped below.
            Class<?> type = Class.forName(getClass().getPackage().getName() + "." + file.replace(".java", ""));
            if (JceStruct.class.isAssignableFrom(type)) {
                JceStruct written = (JceStruct) filled(type);
                // The class of the written struct is also the target of the decoding, so written
                // and read have the same fields for describe.
                JceStruct read = JceUtils.bytes2JceObj(JceUtils.jceObj2Bytes(written), type.asSubclass(JceStruct.class));
                // Comparing descriptions checks every non-static field, whatever the struct's own
                // equals does. The simple name tells which struct failed.
                assertEquals(type.getSimpleName(), describe(written), describe(read));
                structs++;
            }
        }
        // Makes a wrong or nearly empty directory fail rather than pass with nothing checked.
        assertTrue(structs > 30);
    }

    @Test
    public void listsOfStructsRoundTrip() throws Exception {
        List<AnswerItem> items = new ArrayList<>();
        items.add((AnswerItem) filled(AnswerItem.class));
        items.add((AnswerItem) filled(AnswerItem.class));
        // Goes through the list form of the codec: two filled AnswerItems are encoded together and
        // decoded with AnswerItem as the element class.
        List<?> read = JceUtils.bytes2JceList(JceUtils.jceListObj2Bytes(items), AnswerItem.class);
        assertEquals(describe(items), describe(read));
    }

    /** A struct whose every field holds a value of its own. */
    private Object filled(Class<?> type) throws Exception {
        // Needs an accessible no-argument constructor, because newInstance is called without
        // setAccessible.
        Object struct = type.getDeclaredConstructor().newInstance();
        for (Field field : type.getDeclaredFields()) {
            // Static fields are left alone; only instance fields take part in the encoding that is
            // compared.
            if (!Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                // The Field itself is passed on so that a List's element type can be read from its
                // generic signature.
                field.set(struct, value(field.getType(), field));
            }
        }
        return struct;
    }

    private Object value(Class<?> type, Field field) throws Exception {
        // Each call consumes one number. For example, a struct whose fields are a String and an
        // int gets "v1" and 1 when it is the first filled.
        int n = next++;
        if (type == String.class) return "v" + n;
        if (type == int.class) return n;
        // Scaling puts longs beyond the int range, so a long cut to 32 bits would show up. For
        // example, n = 3 gives 300000000000.
        if (type == long.class) return n * 100000000000L;
        if (type == byte.class) return (byte) n;
        if (type == short.class) return (short) n;
        // Booleans only alternate between false and true, so they are the one type where two
        // fields can repeat a value.
        if (type == boolean.class) return n % 2 == 0;
        // The .5 makes a float that came back as a whole number differ from the one written.
        if (type == float.class) return n + 0.5f;
        if (type == byte[].class) return new byte[]{(byte) n, 2, 3};
        if (List.class.isAssignableFrom(type)) {
            // Reads the element class from the field's declared type argument. A raw List or a
            // wildcard argument would fail this cast. The list gets a single element: a string, or
            // else a filled struct.
            Class<?> element = (Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
            ArrayList<Object> list = new ArrayList<>();
            list.add(element == String.class ? "e" + n : filled(element));
            return list;
        }
        // Any other field type is taken as a struct and filled recursively, which needs the
        // no-argument constructor.
        return filled(type);
    }

    /** Field names and values, nested structs and lists included. */
    private String describe(Object value) throws Exception {
        // Lists are written element by element in order, so order and count both matter to the
        // comparison.
        if (value instanceof List) {
            StringBuilder sb = new StringBuilder("[");
            for (Object element : (List<?>) value) {
                sb.append(describe(element)).append(',');
            }
            return sb.append(']').toString();
        }
        // Byte arrays are compared by content; their own toString would differ for equal arrays.
        if (value instanceof byte[]) {
            return java.util.Arrays.toString((byte[]) value);
        }
        // Strings, boxed primitives and null are written with String.valueOf; null becomes "null".
        if (!(value instanceof JceStruct)) {
            return String.valueOf(value);
        }
        StringBuilder sb = new StringBuilder("{");
        // Written and read have the same class, so both descriptions list the same fields in the
        // same order.
        for (Field field : value.getClass().getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                sb.append(field.getName()).append('=').append(describe(field.get(value))).append(' ');
            }
        }
        return sb.append('}').toString();
    }
}
