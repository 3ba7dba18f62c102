package com.braritra.semicheck;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.Spinner;

import com.braritra.AppTestBase;
import com.braritra.activity.R;
import com.braritra.activity.SemiCheckProductBugActivity;
import com.braritra.model.DefectLocation;
import com.braritra.model.DefectNo;
import com.braritra.model.ProductDefectInfo;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * SemiCheckProductBugActivity (semi-check product defect): no screen of the first commit opens it; it
 * runs when started by its Intent, with the extras its sibling ProductBugActivity gets from a check.
 */
public class SemiCheckProductBugTest extends AppTestBase {

    private SemiCheckProductBugActivity open() {
        DefectNo defect = new DefectNo();
        defect.setDefectId(1);
        defect.setDefectCode("101");
        defect.setDefectName("裂纹");
        DefectLocation location = new DefectLocation();
        location.setDefectPositionId(1);
        location.setDefectPositionCode("01");
        location.setDefectPositionName("圈面");
        Intent i = new Intent(context(), SemiCheckProductBugActivity.class);
        i.putExtra("out_goodsID", "1001");
        i.putExtra("out_goodsCode", "ZB-1001");
        i.putExtra("proId", 14);
        i.putExtra("modeltype", 0);
        i.putExtra("repairFlag", "0");
        i.putExtra("barCode", "A0001");
        i.putExtra("operationFlag", "add");
        i.putExtra("defectNo", defect);
        i.putExtra("defectLocation", location);
        i.putExtra("productBugList", new ArrayList<ProductDefectInfo>());
        return Robolectric.buildActivity(SemiCheckProductBugActivity.class, i).setup().get();
    }

    @Test
    public void opensWithTheDefectFinesToChooseFrom() throws Exception {
        SemiCheckProductBugActivity a = open();
        Spinner fines = a.findViewById(R.id.defectfinetxt);
        waitUntil(() -> fines.getAdapter() != null);
        assertEquals(3, fines.getAdapter().getCount());
        assertEquals(USER, lastRequest("GetAllDefectFine").getString("userCode"));
    }

    @Test
    public void defectWithoutNumberIsRefused() {
        SemiCheckProductBugActivity a = open();
        a.findViewById(R.id.sendbtn).performClick();
        assertEquals("缺陷号不能为空", lastToast());
    }
}
