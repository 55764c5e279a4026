/*
 * Tests two classes directly rather than through a screen. The first is the contacts adapter,
 * which records ticked phone numbers in a set the caller owns. The second is the multipart upload
 * entity, which reports progress while it writes. The adapter test drives real rows in a bare
 * activity. The entity test writes a text part and a 20000-byte part into memory and checks the
 * progress counts against the bytes written.
 */
package com.belrania.iebapp;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.ListView;

import com.belrania.contacts.ContactsAdapter;
import com.belrania.model.EmployeeObj;
import com.belrania.model.PublicVariableLink;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class OrphansTest extends AppTestBase {

    @Test
    public void contactsAdapterCollectsTickedNumbersAndMarksOrUnmarksAll() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<EmployeeObj> contacts = new ArrayList<>(Arrays.asList(
                new EmployeeObj("Rafiq Hasan", "Chief Engineer", "01711000001", PublicVariableLink.storageURL + "member-1.png"),
                new EmployeeObj("Nusrat Jahan", "Senior Engineer", "01711000002", PublicVariableLink.storageURL + "member-2.png"),
                new EmployeeObj("Tanvir Ahmed", "Assistant Engineer", "01711000003", PublicVariableLink.storageURL + "member-3.png")));
        HashSet<String> numbers = new HashSet<>();
        // The adapter adds and removes numbers in the set passed in, so the test reads that same
        // set.
        ContactsAdapter adapter = new ContactsAdapter(activity, app(), contacts, numbers);
        ListView list = new ListView(activity);
        list.setAdapter(adapter);
        activity.setContentView(list);
        await(() -> list.getChildCount() == 3);
        assertEquals("Nusrat Jahan", text(list.getChildAt(1), R.id.contact_name));

        // Ticking rows 0 and 2 adds their numbers; ticking row 0 again removes its number and
        // clears its box.
        list.getChildAt(0).performClick();
        list.getChildAt(2).performClick();
        assertEquals(Set.of("01711000001", "01711000003"), numbers);
        list.getChildAt(0).performClick();
        await(() -> true);
        assertEquals(Set.of("01711000003"), numbers);
        assertEquals(Arrays.asList(false, false, true), ticks(list));

        // markAll and unmarkAll set all three boxes, and the check after notifyDataSetChanged
        // shows the marks survive the rows being rebound.
        adapter.markAll(list);
        assertEquals(Arrays.asList(true, true, true), ticks(list));
        adapter.notifyDataSetChanged();
        await(() -> true);
        assertEquals(Arrays.asList(true, true, true), ticks(list));
        adapter.unmarkAll(list);
        assertEquals(Arrays.asList(false, false, false), ticks(list));
    }

    @Test
    public void multiPartEntityReportsTheRunningByteCountWhileWriting() throws IOException {
        List<Long> counts = new ArrayList<>();
        // The listener receives the running total of bytes written so far.
        AndroidMultiPartEntity entity = new AndroidMultiPartEntity(counts::add);
        entity.addPart("memberId", new StringBody("F-09339", ContentType.TEXT_PLAIN));
        entity.addPart("image", new ByteArrayBody(new byte[20000], "photo.jpg"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        entity.writeTo(out);
        // With a 20000-byte part the test expects several reports. Each must be larger than the
        // last, and the final one must equal both the bytes in the stream and the declared content
        // length.
        assertTrue(counts.size() > 1);
        for (int i = 1; i < counts.size(); i++) assertTrue(counts.get(i) > counts.get(i - 1));
        assertEquals(out.size(), (long) counts.get(counts.size() - 1));
        assertEquals(entity.getContentLength(), out.size());
    }

    /**
     * Reads the checkbox of each attached child, and all three rows fit on screen here.
     */
    private static List<Boolean> ticks(ListView list) {
        List<Boolean> ticks = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            ticks.add(((CheckBox) list.getChildAt(i).findViewById(R.id.contact_check)).isChecked());
        }
        return ticks;
    }
}
