/*
 * Drives the record screens against the test server. These are the remote list loaded by
 * Kiss_Record, the detail and picture screens a row tap leads to, the graph opened from the
 * toolbar menu, and Kiss_ListRecord's list of saved pictures. Records come from AppTest's upload
 * helper, or from a multipart post built by hand when the date field must not parse. Each screen
 * is then started and polled until its adapter or image is in place.
 */
package com.jalrera.kiss.view10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.jalrera.kiss.view10.util.Session;

import org.junit.Test;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class RecordTest extends AppTest {
    /**
     * Polls until the remote list has an adapter; before that there are no rows to read.
     */
    private static ListView loaded(Activity records) throws Exception {
        ListView list = records.findViewById(R.id.list_view_remote);
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    private static String row(ListView list, int position, int id) {
        // Builds the row at position without a convertView and reads one TextView from it. The
        // cast assumes the id names a TextView.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    private static List<Float> values(Kiss_Record_Graph.GraphView graph) {
        List<Float> values = new ArrayList<>();
        // The key is a wildcard because only the plotted glucose values, in plot order, are
        // compared.
        for (Map.Entry<?, Float> point : graph.points) {
            values.add(point.getValue());
        }
        return values;
    }

    @Test
    public void everyRecordInARowAndATapShowsItsDetail() throws Exception {
        register(newName());
        upload(128, "6.5");
        upload(250, "4.0");
        Session.put_value(29, "true");
        Activity records = start(Kiss_Record.class);
        ListView list = loaded(records);
        assertEquals("Blood Glucose (mg/dL)", ((TextView) records.findViewById(R.id.blood_glucose)).getText().toString());
        // Rows come newest first: row 0 is the second upload and row 1 is the first, whose 6.5
        // mmol/L shows as 117.1 mg/dL.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("< 50", row(list, 0, R.id.salivary));
        assertEquals("< 90", row(list, 0, R.id.blood));
        assertEquals("199", row(list, 1, R.id.salivary));
        assertEquals("117.1", row(list, 1, R.id.blood));

        // Tapping row 1 opens the detail of the first upload, which shows its salivary value and
        // the comment the upload carried.
        shadowOf(list).performItemClick(1);
        Activity detail = follow(records);
        assertEquals("199", ((TextView) detail.findViewById(R.id.txt_salivary_glucose)).getText().toString());
        assertEquals("comment 128", ((TextView) detail.findViewById(R.id.txt_comment)).getText().toString());
    }

    @Test
    public void recordWhoseDateDoesNotParseIsListedWithoutADate() throws Exception {
        register(newName());
        // Sends the upload form by hand so that up_date can hold a day.month.year string. The
        // server stores it and the list still shows the record.
        HttpURLConnection post = (HttpURLConnection) new URL("https://" + HOST + "/glucose-admin/phr2/kiss-upload.php").openConnection();
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "multipart/form-data;boundary=*****");
        String body = "";
        for (String[] part : new String[][] {{"up_username", Session.get_value(1)}, {"up_password", "pw"}, {"up_date", "17.12.2026"}}) {
            body += "--*****\r\nContent-Disposition: form-data; name=\"" + part[0] + "\"\r\n\r\n" + part[1] + "\r\n";
        }
        // The picture part is one text byte under a .jpg name, and the form ends with the closing
        // boundary. A 200 reply means the form was accepted.
        post.getOutputStream().write((body + "--*****\r\nContent-Disposition: form-data; name=\"up_picture\";filename=\"a.jpg\"\r\n\r\nx\r\n--*****--\r\n").getBytes());
        assertEquals(200, post.getResponseCode());

        Activity records = start(Kiss_Record.class);
        ListView list = loaded(records);
        // A date that does not parse leaves the datetime column empty, yet tapping the row still
        // opens Kiss_Record_Detail.
        assertEquals("", row(list, 0, R.id.datetime));
        shadowOf(list).performItemClick(0);
        assertEquals(Kiss_Record_Detail.class.getName(), shadowOf(records).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void graphFromTheMenuHoldsTheLoadedPoints() throws Exception {
        register(newName());
        upload(128, "6.5");
        upload(0, "7.0");
        Activity records = start(Kiss_Record.class);
        loaded(records);
        // The graph menu item must be visible once the records have loaded, and only then is it
        // clicked.
        assertTrue(((Toolbar) records.findViewById(R.id.my_toolbar)).getMenu().findItem(R.id.menu_glucose_graph).isVisible());
        shadowOf(records).clickMenuItem(R.id.menu_glucose_graph);
        Intent intent = shadowOf(records).getNextStartedActivity();
        Kiss_Record_Graph.GraphView graph = start(Kiss_Record_Graph.class, intent).findViewById(R.id.graph);
        // Points run in time order, earliest upload first, which is the reverse of the list order.
        assertEquals(Arrays.asList(199f, 400f), values(graph));
    }

    @Test
    public void graphSkipsValuesThatAreNoNumbers() throws Exception {
        Intent intent = new Intent(app, Kiss_Record_Graph.class)
                .putExtra("date_string_array", new ArrayList<>(Arrays.asList("2026-01-02 10:00:00", "2026-01-01 10:00:00", "2026-01-03 10:00:00")))
                .putExtra("glucose_array", new ArrayList<>(Arrays.asList("80", "120", "-")));
        Kiss_Record_Graph.GraphView graph = start(Kiss_Record_Graph.class, intent).findViewById(R.id.graph);
        // Points are sorted by date, so 120 from 01-01 comes before 80 from 01-02. The 01-03 entry
        // "-" is left out because it is not a number.
        assertEquals(Arrays.asList(120f, 80f), values(graph));
    }

    @Test
    public void pictureOfAnUploadedRecordIsShown() throws Exception {
        register(newName());
        upload(128, "6.5");
        Activity records = start(Kiss_Record.class);
        shadowOf(loaded(records)).performItemClick(0);
        Activity detail = follow(records);
        detail.findViewById(R.id.btn_viewimage).performClick();
        ImageView image = follow(detail).findViewById(R.id.image);
        // The test passes once the image view holds a drawable, that is, once the uploaded
        // record's picture has been loaded.
        waitFor(() -> image.getDrawable() != null);
    }

    @Test
    public void localPictureTappedInTheSavedListIsShown() throws Exception {
        // Writes a JPEG named IMG_local.jpg into the pictures folder through AppTest's helper.
        jpeg(pictures(), "IMG_local.jpg", 90);
        Activity saved = start(Kiss_ListRecord.class);
        ListView list = ((android.app.ListActivity) saved).getListView();
        // The new file is expected as the list's last row. Tapping it stores its file name in slot
        // 7 before the detail is started.
        int position = list.getAdapter().getCount() - 1;
        shadowOf(list).performItemClick(position);
        assertEquals("IMG_local.jpg", Session.get_value(7));
        // The detail, started from the intent the tap queued, shows the local picture through the
        // same view-image button that remote records use.
        Activity detail = start(Kiss_Record_Detail.class, shadowOf(saved).getNextStartedActivity());
        detail.findViewById(R.id.btn_viewimage).performClick();
        ImageView image = follow(detail).findViewById(R.id.image);
        waitFor(() -> image.getDrawable() != null);
    }
}
