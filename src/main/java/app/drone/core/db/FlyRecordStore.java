/*
 * Wraps one LiteOrm database that all instances share. It reads every flight summary, reads the
 * detail rows whose detail_id column equals a given id, and saves any object passed in.
 */
package app.drone.core.db;

import android.content.Context;

import com.litesuits.orm.LiteOrm;
import com.litesuits.orm.db.assit.QueryBuilder;

import com.sj.baselibrary.model.FlyDetailInfoBean;
import com.sj.baselibrary.model.FlyInfoBean;

import java.util.List;

public class FlyRecordStore {

    /**
     * The field is static, so the first constructor call opens the database and every later
     * instance reuses it, whatever Context it is given.
     */
    private static LiteOrm db;

    public FlyRecordStore(Context context) {
        if (db == null) {
            db = LiteOrm.newSingleInstance(context, "fly_record.dp");
        }
    }

    public List<FlyInfoBean> getRecords() {
        return db.query(FlyInfoBean.class);
    }

    public List<FlyDetailInfoBean> findDetails(String id) {
        QueryBuilder<FlyDetailInfoBean> builder = new QueryBuilder<>(FlyDetailInfoBean.class).whereEquals("detail_id", id);
        return db.query(builder);
    }

    public void saveRecord(Object data) {
        db.save(data);
    }

}
