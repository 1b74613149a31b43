package com.tellefen.airepairservice.entity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Parcel;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * On a device the settlement of a task (photos and price lines) reaches BalanceActivity through a
 * parcelled Intent, which Robolectric never parcels: this checks that every line arrives whole.
 */
@RunWith(RobolectricTestRunner.class)
public class SettlementParcelTest {

    @Test
    public void settlementExtrasSurviveParcel() {
        TaskModel task = new Gson().fromJson("{\"code\":\"200\",\"result\":{\"id\":\"7\",\"charge\":\"58.5\","
                + "\"picture\":{\"pic0\":\"http://h/a.jpg\",\"pic9\":\"http://h/b.jpg\"},\"charge_list\":[{"
                + "\"labor\":[{\"code\":\"L1\",\"name\":\"上门\",\"spec\":\"市内\",\"price\":12.5,\"unit\":\"次\",\"count\":3}],"
                + "\"device\":[{\"code\":\"P1\",\"name\":\"压缩机\",\"spec\":\"1P\",\"price\":\"20\",\"unit\":\"台\",\"count\":1}],"
                + "\"other\":[{\"info\":\"高空\",\"price\":1,\"outbound_price\":\"0.5\"}]}]}}",
                TaskRemindModel.class).getResult();
        RepairPriceDetailModel detail = task.getCharge_list().get(0);
        // as TaskDetailActivity sends them
        Intent sent = new Intent();
        sent.putExtra("pictureModel", task.getPicture());
        sent.putParcelableArrayListExtra("serviceDetailList", (ArrayList<ServiceNormModel.ServiceDetailModel>) detail.getLabor());
        sent.putParcelableArrayListExtra("partDetailList", (ArrayList<PartNormModel.PartDetailModel>) detail.getDevice());
        sent.putParcelableArrayListExtra("otherList", (ArrayList<OtherPriceModel>) detail.getOther());

        Parcel parcel = Parcel.obtain();
        sent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent got = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        got.setExtrasClassLoader(getClass().getClassLoader());

        PictureModel picture = got.getParcelableExtra("pictureModel");
        assertEquals("http://h/a.jpg", picture.getPic0());
        assertEquals("http://h/b.jpg", picture.getPic9());
        List<ServiceNormModel.ServiceDetailModel> labor = got.getParcelableArrayListExtra("serviceDetailList");
        ServiceNormModel.ServiceDetailModel line = labor.get(0);
        assertEquals("L1 上门 市内 次 37.5", line.getCode() + " " + line.getName() + " " + line.getSpec() + " "
                + line.getUnit() + " " + line.getPrice() * line.getCount());
        List<PartNormModel.PartDetailModel> device = got.getParcelableArrayListExtra("partDetailList");
        PartNormModel.PartDetailModel part = device.get(0);
        assertEquals("P1 压缩机 1P 台 20.0", part.getCode() + " " + part.getName() + " " + part.getSpec() + " "
                + part.getUnit() + " " + part.getPrice() * part.getCount());
        List<OtherPriceModel> other = got.getParcelableArrayListExtra("otherList");
        assertEquals("高空 1.0", other.get(0).getInfo() + " " + other.get(0).getPrice());
        // the cost is not read back by the app, but it is sent again when the settlement is saved
        assertEquals("{\"info\":\"高空\",\"price\":1.0,\"outbound_price\":\"0.5\"}", new Gson().toJson(other.get(0)));
    }
}
