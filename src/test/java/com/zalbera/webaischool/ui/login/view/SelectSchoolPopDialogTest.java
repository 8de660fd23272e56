/*
 * A Robolectric test of the school choice dialog. school() builds SchoolInfo objects by parsing
 * JSON with fastjson. The dialog is shown over a bare activity, given a list of schools and a
 * current pick. rows() reads each laid-out row's name and radio-button state. The test checks that
 * the current school is marked when the dialog shows and that clicking another row moves the mark
 * there.
 */
package com.zalbera.webaischool.ui.login.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.zalbera.webaischool.AppTestSupport;
import com.zalbera.webaischool.R;
import com.zalbera.webaischool.logic.publics.login.model.SchoolInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SelectSchoolPopDialogTest {

    private static SchoolInfo school(String id, String name) {
        // The id and name go into the JSON unescaped, so they must not contain quotes.
        // SupportNonPublicField lets fastjson fill non-public fields.
        return JSON.parseObject("{\"schoolId\":\"" + id + "\",\"schoolName\":\"" + name + "\"}", SchoolInfo.class,
                Feature.SupportNonPublicField);
    }

    /** Each shown row as its name, with "*" after the name whose radio button is checked. */
    private static List<String> rows(ListView list) {
        // Idles first so the list is laid out after a show or a click. Only laid-out children are
        // read, so every row must fit on screen.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            String name = ((TextView) row.findViewById(R.id.simple_list_item)).getText().toString();
            rows.add(((RadioButton) row.findViewById(R.id.simple_list_radioButton)).isChecked() ? name + "*" : name);
        }
        return rows;
    }

    @Test
    public void listShowsTheSchoolsAndMarksTheChosenOne() throws Exception {
        AppTestSupport.startApp();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<SchoolInfo> schools = new ArrayList<>();
        schools.add(school("S01", "Primary"));
        schools.add(school("S02", "Middle"));
        schools.add(school("S03", "Riverside"));

        // The current pick is a separate object with the same id and name as the second entry. The
        // mark therefore cannot depend on it being the same instance.
        SelectSchoolPopDialog dialog = new SelectSchoolPopDialog(activity, schools, school("S02", "Middle"), null);
        dialog.show();
        ListView list = (ListView) dialog.findViewById(R.id.login_select_school_list);
        assertEquals(List.of("Primary", "Middle*", "Riverside"), rows(list));

        // Position 2 with id 2 clicks the third row, Riverside.
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertEquals(List.of("Primary", "Middle", "Riverside*"), rows(list));
    }
}
