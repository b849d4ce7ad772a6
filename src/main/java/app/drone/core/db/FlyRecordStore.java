package app.drone.core.db;

import android.content.Context;

import c.d.a.a_2;
import c.d.a.b.e.d_2;

import com.sj.baselibrary.model.FlyDetailInfoBean;
import com.sj.baselibrary.model.FlyInfoBean;

import java.util.List;

public class FlyRecordStore {

    private static a_2 db;

    /**
     * The database is opened once per process and kept in a static field. Later instances reuse it
     * and ignore the context they are given.
     */
    public FlyRecordStore(Context context) {
        if (db == null) {
            db = a_2.G(context, "fly_record.dp");
        }
    }

    public List<FlyInfoBean> getRecords() {
        return db.g(FlyInfoBean.class);
    }

    public List<FlyDetailInfoBean> findDetails(String id) {
        d_2<FlyDetailInfoBean> builder = new d_2<>(FlyDetailInfoBean.class).g("detail_id", id);
        return db.c(builder);
    }

    public void saveRecord(Object data) {
        db.e(data);
    }

}
