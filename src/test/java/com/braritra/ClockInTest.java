/*
 * Opens clock-in from its menu entry and checks that the logged-in user's station and that
 * station's staff load, and that confirming registers the checked staff member with a job. A user
 * without a station is told so and cannot confirm.
 */
package com.braritra;

import static com.braritra.WarehouseTest.click;
import static com.braritra.WarehouseTest.fromMenu;
import static com.braritra.WarehouseTest.open;
import static com.braritra.WarehouseTest.rows;
import static com.braritra.WarehouseTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.Spinner;

import com.braritra.activity.ClockInActivity;
import com.braritra.activity.R;
import com.braritra.model.WorkStationModel;

import org.json.JSONObject;
import org.junit.Test;

/** Clock-in (menu PDA9004 上下班打卡): a station's staff clock in with their work types. */
public class ClockInTest extends AppTestBase {

    @Test
    public void theStationsStaffClockIn() throws Exception {
        ClockInActivity a = open(ClockInActivity.class, fromMenu("上下班打卡", null));
        assertEquals("工位打卡", text(a, R.id.title));
        waitUntil(() -> rows(a, R.id.staffLst) == 2);
        // Stations are asked for procedure 8; staff are asked for station 801, the one the spinner
        // shows as selected.
        assertEquals("8", lastRequest("GetWorkStation.ashx").getString("PROCEDUREID"));
        assertEquals("801", lastRequest("GetWorkStationUser.ashx").getString("WORKSTATIONID"));
        assertEquals("装窑一号工位", ((WorkStationModel) ((Spinner) a.findViewById(R.id.stationSpin)).getSelectedItem()).getWorkStationName());
        // U001 clocked in before as 装窑工 (job 1): he is checked with that job, 李四 is not checked
        ListView staff = (ListView) a.findViewById(R.id.staffLst);
        assertEquals("张三", text(staff.getChildAt(0), R.id.tvStaffName));
        // Confirming registers the checked staff member and finishes the activity.
        click(a, R.id.btnSure);
        waitUntil(() -> a.isFinishing());
        assertEquals("打卡成功", lastToast());
        JSONObject reg = lastRequest("GetWorkStationUserReg.ashx");
        assertEquals("801", reg.getString("WorkstationId"));
        // The registration carries station 801, staff id 1 and his earlier job 1.
        assertEquals("1", reg.getString("StaffId"));
        assertEquals("1", reg.getString("JobId"));
    }

    @Test
    public void aWorkerWithoutStationIsTold() throws Exception {
        // With U002 logged in, the station lookup ends in the toast that this user has no station.
        logIn("U002");
        ClockInActivity a = open(ClockInActivity.class, fromMenu("上下班打卡", null));
        waitUntil(() -> "当前工号没有对应工位".equals(lastToast()));
        // Without a station, confirming is refused on the spot.
        click(a, R.id.btnSure);
        assertEquals("请选择工位", lastToast());
        // The station setting is looked up by the logged-in user's code.
        assertEquals("U002", lastRequest("GetWorkStationSetting.ashx").getString("userCode"));
    }
}
