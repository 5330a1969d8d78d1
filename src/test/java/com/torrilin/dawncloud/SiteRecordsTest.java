/*
 * Tests the sites screen and the service and maintenance forms it opens. It covers search by
 * typing or Enter, site details kept across rotation, and location fixes stored with the user and
 * named through the PlaceNames shadow. It also covers saving records, refusing incomplete ones,
 * and uploading photos through the preview slots. Forms are reached by following the intents the
 * screens start, through fromChosenSite and firstRecordOf, or built directly by form with the same
 * extras. imagesOf then counts uploads per record kind and id in the server's images table.
 */
package com.torrilin.dawncloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.stream.IntStream;

/** J8-J13: site search, location, service and maintenance records with their photos. */
@Config(shadows = SiteRecordsTest.PlaceNames.class)
public class SiteRecordsTest extends AppTest {

    /**
     * Names every place "Dar es Salaam", with sub-locality "Mbezi" at latitude -6.7. ShadowGeocoder
     * can't serve here: its answer belongs to one instance, and the screen makes a new one each time.
     */
    @Implements(Geocoder.class)
    public static class PlaceNames {
        /**
         * Takes the place of getFromLocation for every Geocoder created during these tests;
         * maxResults is ignored, and one address is always returned.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address place = new Address(Locale.getDefault());
            place.setLocality("Dar es Salaam");
            // An exact comparison works because the test feeds the same literal -6.7; any other
            // point gets an empty sub-locality, and the screen then shows Dar es Salaam.
            place.setSubLocality(latitude == -6.7 ? "Mbezi" : "");
            return Collections.singletonList(place);
        }
    }

    private static SitesFragment sitesScreen(int dashboardItem) {
        // Stores a logged-in user before the dashboard opens on the given item.
        loggedIn();
        return (SitesFragment) shown(openDashboardItem(dashboardItem));
    }

    private static String text(SitesFragment sites, int id) {
        return ((TextView) sites.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void typingOrEnterFindsSitesAndOpenShowsDetails() throws InterruptedException {
        SitesFragment sites = sitesScreen(0);
        EditText search = sites.getView().findViewById(R.id.tx);
        search.setText("KIBAHA");
        // Enter also runs the search, and the upper-case query still finds Kibaha Hill.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitForFirstResult(sites, "Kibaha Hill");

        // The second search has no Enter: typing into the focused field is enough to update the
        // results.
        search.requestFocus();
        search.setText("bezi");
        waitForFirstResult(sites, "Mbezi Tower");
        firstResult(sites).findViewById(R.id.open).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, sites.getView().findViewById(R.id.content).getVisibility());
        // The title joins the site code and the name with a hyphen.
        assertEquals("DSM001-Mbezi Tower", text(sites, R.id.title_name));
        assertEquals("Dar es Salaam", text(sites, R.id.zone));
        assertEquals("GRID", text(sites, R.id.gridstatus));
        assertEquals("Outdoor", text(sites, R.id.sheltertype));
        assertEquals("ON AIR", text(sites, R.id.txstatus));
        assertEquals("Macro", text(sites, R.id.celltype));

        // On the recreated screen the add-reading intent still carries the site's name.
        SitesFragment rotated = (SitesFragment) shown(rotate(sites.getActivity()));
        assertEquals("Mbezi Tower", fromChosenSite(rotated, "Mbezi Tower", R.id.add_reading).getStringExtra("site_name"));
    }

    @Test
    public void aLocationFixIsKeptAndNamed() throws InterruptedException {
        // With the permission granted before the screen opens, it shows a place name straight
        // away; the shadow gives Dar es Salaam for any point but -6.7.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        SitesFragment sites = sitesScreen(0);
        waitFor(() -> "Dar es Salaam".equals(text(sites, R.id.location)));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-6.7);
        fix.setLongitude(39.2);
        shadowOf((LocationManager) sites.getActivity().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(fix);
        waitFor(() -> "Mbezi".equals(text(sites, R.id.location)));
        // The fix is kept with the user: columns 6 and 7 of the stored row hold latitude and
        // longitude.
        Cursor user = new userInfo(sites.getActivity()).getRecord();
        user.moveToFirst();
        assertEquals(-6.7, user.getDouble(6), 0);
        assertEquals(39.2, user.getDouble(7), 0);
        user.close();
    }

    /** Picks photos through the first preview slot with ImagePicker. */
    private static void pickPhotos(Activity screen, int count) throws IOException {
        // Names the files photo0.jpg up to photo(count-1).jpg; a count of 3 gives photo0, photo1
        // and photo2.
        pickWithImagePicker(screen.findViewById(R.id.image_preview_1),
                IntStream.range(0, count).mapToObj(i -> "photo" + i + ".jpg").toArray(String[]::new));
    }

    /**
     * Counts only images whose kind and record_id both match, so photos of other records or of the
     * other form type are not counted.
     */
    private int imagesOf(String kind, int record) {
        int count = 0;
        for (JsonElement image : server.table("images")) {
            if (kind.equals(image.getAsJsonObject().get("kind").getAsString())
                    && image.getAsJsonObject().get("record_id").getAsInt() == record) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void addServiceRecordThenItsPhotos() throws Exception {
        Intent add = fromChosenSite(sitesScreen(0), "Mbezi Tower", R.id.add_reading);
        ServiceActivity form = Robolectric.buildActivity(ServiceActivity.class, add).setup().get();
        LinearLayout spares = form.findViewById(R.id.parent_checkbox);
        // Spares and access codes load from the server, so the test waits for the four checkboxes
        // before filling the form.
        waitFor(() -> spares.getChildCount() == 4);
        assertEquals(7, ((Spinner) form.findViewById(R.id.access_code)).getCount());
        fillServiceForm(form);
        save(form);
        waitForToast("successfull saved");
        assertFalse(((CheckBox) spares.getChildAt(1)).isChecked());

        // Index 1 is the row just saved, after the one seeded service record.
        JsonObject stored = server.table("service_records").get(1).getAsJsonObject();
        assertEquals("1", stored.get("site_id").getAsString());
        assertEquals("2", stored.get("access_code").getAsString());
        assertEquals("filters changed", stored.get("remarks").getAsString());
        assertEquals("[\"2\"]", stored.get("spare_changed").toString());
        assertEquals(1, stored.getAsJsonObject("generator_id").get("id").getAsInt());
        assertEquals(1600, stored.getAsJsonObject("generator_id").get("run_hours").getAsDouble(), 0);

        // After a save the form asks ADD IMAGE; yes keeps it open, and the photos picked next are
        // uploaded under the new record's id.
        AlertDialog addImage = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("ADD IMAGE", ((TextView) addImage.findViewById(R.id.title)).getText().toString());
        addImage.findViewById(R.id.yes).performClick();
        pickPhotos(form, 2);
        save(form);
        waitForToast("successfull uploaded");
        assertEquals(2, imagesOf("service", stored.get("id").getAsInt()));
    }

    /** Opens the site's record list and taps the first row's photo button, after checking that row. */
    private static Intent firstRecordOf(Intent list, String siteName, String time, String date) throws InterruptedException {
        List_site records = Robolectric.buildActivity(List_site.class, list).setup().get();
        RecyclerView rows = records.findViewById(R.id.list_recycler);
        waitFor(() -> rows.getAdapter().getItemCount() > 0);
        // Measuring and laying out the list at 1080 by 1920 makes it bind its first row, so a
        // holder exists at position 0.
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        View row = rows.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(siteName, ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals(time, ((TextView) row.findViewById(R.id.subname)).getText().toString());
        assertEquals(date, ((TextView) row.findViewById(R.id.status)).getText().toString());
        row.findViewById(R.id.open).performClick();
        // Returns the intent the row's open button started, without building that activity.
        return shadowOf(records).getNextStartedActivity();
    }

    @Test
    public void serviceRecordsListAndTakePhotos() throws Exception {
        Intent edit = firstRecordOf(fromChosenSite(sitesScreen(0), "Mbezi Tower", R.id.add_image), "Mbezi Tower", "08:30", "2024-05-10");
        ServiceActivity form = Robolectric.buildActivity(ServiceActivity.class, edit).setup().get();
        // A form opened from a record list has its date field disabled.
        assertFalse(form.findViewById(R.id.service_date).isEnabled());
        save(form);
        // Saving with no photo picked shows this message and uploads nothing.
        assertEquals("No image found, please check and try again", ShadowToast.getTextOfLatestToast());
        pickPhotos(form, 3);
        save(form);
        waitForToast("successfull uploaded");
        assertEquals(3, imagesOf("service", 1));
    }

    @Test
    public void addMaintenanceRecordThenItsPhotos() throws Exception {
        Intent add = fromChosenSite(sitesScreen(1), "Kibaha Hill", R.id.add_reading);
        MaintanceActivity form = Robolectric.buildActivity(MaintanceActivity.class, add).setup().get();
        Spinner avrTypes = form.findViewById(R.id.avr_type);
        waitFor(() -> avrTypes.getCount() == 3);
        assertEquals(3, ((Spinner) form.findViewById(R.id.plc_make)).getCount());
        assertEquals(3, ((Spinner) form.findViewById(R.id.hybrid_type)).getCount());
        assertEquals(3, ((Spinner) form.findViewById(R.id.controller_make)).getCount());
        fillMaintenanceForm(form);
        ((Spinner) form.findViewById(R.id.tower_maintance)).setSelection(1);
        save(form);
        waitForToast("successfull saved");

        JsonObject stored = server.table("maintenance_records").get(1).getAsJsonObject();
        assertEquals("2", stored.get("site_id").getAsString());
        assertEquals("2024-07-01", stored.get("planned_date").getAsString());
        assertEquals("NOT_OK", stored.get("tower_maintanance").getAsString());
        assertEquals("1", stored.get("hybrid_type_id").getAsString());
        assertEquals("2", stored.get("hybrid_controller_make_id").getAsString());
        assertEquals("solar panels dusty", stored.get("hybrid_comments").getAsString());
        assertEquals("site clean", stored.get("remarks").getAsString());
        JsonObject generator = stored.getAsJsonObject("generators");
        assertEquals(2, generator.get("id").getAsInt());
        assertEquals(2, generator.get("avr_type_id").getAsInt());
        assertEquals(1, generator.get("plc_make_id").getAsInt());
        assertEquals("1600", generator.get("run_hours").getAsString());

        AlertDialog addImage = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("ADD IMAGE", ((TextView) addImage.findViewById(R.id.title)).getText().toString());
        addImage.findViewById(R.id.yes).performClick();
        pickPhotos(form, 2);
        save(form);
        waitForToast("successfull uploaded");
        assertEquals(2, imagesOf("maintenance", stored.get("id").getAsInt()));
    }

    @Test
    public void maintenanceRecordsListAndTakePhotos() throws Exception {
        Intent edit = firstRecordOf(fromChosenSite(sitesScreen(1), "Kibaha Hill", R.id.add_image), "Kibaha Hill", "09:00", "2024-05-12");
        MaintanceActivity form = Robolectric.buildActivity(MaintanceActivity.class, edit).setup().get();
        assertFalse(form.findViewById(R.id.planned_site_date).isEnabled());
        pickPhotos(form, 2);
        save(form);
        waitForToast("successfull uploaded");
        assertEquals(2, imagesOf("maintenance", 1));
    }

    /** The extras with which the sites screen ("add", mode 0) or a record list ("edit", mode 1) opens a form. */
    private static <T extends Activity> T form(Class<T> screen, String operation, String recordKey, String recordId,
                                               String siteId, String generatorId) {
        loggedIn();
        // mode is "0" for "add" and "1" for any other operation.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("operation", operation)
                .putExtra("mode", operation.equals("add") ? "0" : "1")
                .putExtra(recordKey, recordId)
                .putExtra("site_id", siteId)
                .putExtra("generator_id", generatorId);
        return Robolectric.buildActivity(screen, open).setup().get();
    }

    @Test
    public void serviceSaveNeedsEveryStarredField() throws InterruptedException {
        // An empty service_id stands for a record not yet saved.
        ServiceActivity form = form(ServiceActivity.class, "add", "service_id", "", "1", "1");
        waitFor(() -> ((Spinner) form.findViewById(R.id.access_code)).getCount() == 7);
        setText(form, R.id.service_date, "2024-07-01");
        setText(form, R.id.planned_date, "2024-06-30");
        setText(form, R.id.login_time, "08:00");
        save(form);
        // Access code and spares were left unchosen, so save is refused locally, and the server
        // still has only its seeded record.
        assertEquals("All field with * are required", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.table("service_records").size());

        loseTheNetwork(); // no access codes nor spares load, so none can be chosen
        save(form(ServiceActivity.class, "add", "service_id", "", "1", "1"));
        assertEquals("All field with * are required", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void maintenanceSaveNeedsPlannedDateAndAvrStatusFallsBackToWorking() throws InterruptedException {
        MaintanceActivity form = form(MaintanceActivity.class, "add", "maintain_id", "", "2", "2");
        waitFor(() -> ((Spinner) form.findViewById(R.id.avr_type)).getCount() == 3);
        setText(form, R.id.date_site_done, "2024-07-02");
        setText(form, R.id.login_time, "10:00");
        setText(form, R.id.logout_time, "12:00");
        save(form);
        // The planned date is checked first; the other dates are filled, yet save is refused.
        assertEquals("Planned site PM Date is required", ShadowToast.getTextOfLatestToast());

        setText(form, R.id.planned_site_date, "2024-07-01");
        Spinner avrStatus = form.findViewById(R.id.avr_status);
        select(avrStatus, 1);
        // Item 1 is selected, and then the listener is told nothing is selected; the avr status
        // saved with the generator is WORKING.
        avrStatus.getOnItemSelectedListener().onNothingSelected(avrStatus);
        save(form);
        waitForToast("successfull saved");
        assertEquals("WORKING", server.table("maintenance_records").get(1).getAsJsonObject()
                .getAsJsonObject("generators").get("avr_status").getAsString());
    }

    @Test
    public void photosOfARecordTheServerLacksAreRefused() throws Exception {
        // Record 99 is not on the server, so the upload is refused and no image is stored.
        ServiceActivity form = form(ServiceActivity.class, "edit", "service_id", "99", "1", "1");
        pickPhotos(form, 1);
        save(form);
        waitForToast("failed to uploading image");
        assertEquals(0, server.table("images").size());
    }

    @Test
    public void eachFormUploadsAtMostItsEightPhotoSlots() throws Exception {
        ServiceActivity service = form(ServiceActivity.class, "edit", "service_id", "1", "1", "1");
        // Nine files are picked, but the wait is for exactly eight stored images, one per preview
        // slot.
        pickPhotos(service, 9);
        save(service);
        waitFor(() -> imagesOf("service", 1) == 8);

        MaintanceActivity maintenance = form(MaintanceActivity.class, "edit", "maintain_id", "1", "2", "2");
        pickPhotos(maintenance, 9);
        save(maintenance);
        waitFor(() -> imagesOf("maintenance", 1) == 8);
    }

    private static boolean previewed(Activity screen, int slot) {
        return showsPhoto(screen.findViewById(slot));
    }

    @Test
    public void chooserPhotosArePreviewedAndUploaded() throws Exception {
        ServiceActivity service = form(ServiceActivity.class, "edit", "service_id", "1", "1", "1");
        pickWithChooser(service.findViewById(R.id.image_preview_1), "chosen0.jpg", "chosen1.jpg");
        // Two chooser picks through slot 1 fill slots 1 and 2; the test waits until both previews
        // are drawn before saving.
        waitFor(() -> previewed(service, R.id.image_preview_1) && previewed(service, R.id.image_preview_2));
        save(service);
        waitFor(() -> imagesOf("service", 1) == 2);

        MaintanceActivity maintenance = form(MaintanceActivity.class, "edit", "maintain_id", "1", "2", "2");
        pickWithChooser(maintenance.findViewById(R.id.image_preview_1), "chosen0.jpg");
        waitFor(() -> previewed(maintenance, R.id.image_preview_1));
        save(maintenance);
        waitFor(() -> imagesOf("maintenance", 1) == 1);
    }

    /** Picks through the system chooser as a gallery app answers: a media Uri with no "image:" id in its path. */
    /** Picks a photo for slot 1, another for slot 1 again, then a download for slot 2, and saves. */
    private static void repickAndSave(Activity form) throws Exception {
        pickWithChooser(form.findViewById(R.id.image_preview_1), "first.jpg");
        pickWithChooser(form.findViewById(R.id.image_preview_1), "second.jpg");
        pickDownload(form.findViewById(R.id.image_preview_2));
        // Clears earlier toasts so that a success message from an earlier form cannot satisfy the
        // wait below.
        ShadowToast.reset();
        save(form);
        waitForToast("successfull uploaded");
    }

    @Test
    public void aSlotPickedAgainIsReplacedAndAGalleryPhotoWithNoIdIsLeftOut() throws Exception {
        repickAndSave(form(ServiceActivity.class, "edit", "service_id", "1", "1", "1"));
        // Three picks over two slots end in a single stored image for the record.
        assertEquals(1, imagesOf("service", 1));
        // The maintenance form repeats the same picks; the reset inside repickAndSave keeps the
        // service form's toast from ending this wait early.
        repickAndSave(form(MaintanceActivity.class, "edit", "maintain_id", "1", "2", "2"));
        assertEquals(1, imagesOf("maintenance", 1));
    }
}
