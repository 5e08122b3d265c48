/*
 * Reads and writes table_block rows through the ContentResolver, converting BlockEntity objects to
 * and from ContentValues and Cursors. Blocks go in with one bulk insert, are read back by type and
 * inclusive second range while is_submit is 0, and are flagged through markSubmitted, which takes
 * the same type and bounds as queryUnSubmitBlocks.
 */
package com.yf.lib.sport.core.db.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.yf.lib.sport.core.db.SportDbTables;
import com.yf.lib.sport.entities.BlockEntity;

import java.util.ArrayList;
import java.util.List;

public class BlockDao {

    private final String logTag = "BlockDao";
    private Context context;
    private String dbSuffix;
    private ContentResolver contentResolver;
    public BlockDao(Context context, String dbSuffix) {
        this.context = context;
        this.dbSuffix = dbSuffix;
        contentResolver = this.context.getContentResolver();
    }

    private Uri getUri() {
        return SportDbTables.buildTableUri(context, "table_block", dbSuffix);
    }

    public void insertBlocks(List<BlockEntity> list) {
        List<ContentValues> cvList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            ContentValues cv = new ContentValues();
            BlockEntity blockEntity = list.get(i);

            // Entities without block bytes are skipped, so fewer rows than list.size() can be
            // written.
            if (blockEntity.getBlock() == null) {
                continue;
            }
            fillValues(cv, blockEntity);
            cvList.add(cv);
        }

        // No resolver call is made when the list was empty or every entry was skipped.
        if (cvList.size() > 0) {
            ContentValues[] cvsArray = new ContentValues[cvList.size()];
            cvList.toArray(cvsArray);
            contentResolver.bulkInsert(getUri(), cvsArray);
        }
    }

    public List<BlockEntity> queryUnSubmitBlocks(long startTimestampInSecond,
                                                           long endTimestampInSecond,int block_type) {
        Cursor cursor = null;
        List<BlockEntity> list = new ArrayList<>();
        try {
            Log.d(logTag, "getUnSubmitBlocks : "
                    + startTimestampInSecond + " - " + endTimestampInSecond);
            // BETWEEN is inclusive on both ends, so bounds 100 and 200 return rows stamped 100 and
            // 200; the oldest rows come first.
            cursor = contentResolver.query(
                    getUri(),
                    null,
                    "is_submit=? and block_type =? and timestamp between ? and ?",
                    new String[]{"0",block_type+"", startTimestampInSecond + "", endTimestampInSecond + ""},
                    "timestamp asc"
            );

            // A null cursor yields an empty list, never null, and the finally block still runs.
            if (cursor == null) {
                return list;
            }

            while (cursor.moveToNext()) {
                list.add(fromCursor(cursor));
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Any exception from the query or from fromCursor is caught above, so this list may hold
        // only the rows read before it was thrown.
        return list;
    }

    /**
     * Sets is_submit to 1 on every row of this type in the inclusive range, including rows already
     * submitted and rows added after an earlier query.
     */
    public void markSubmitted(long startTimestampInSecond, long endTimestampInSecond,int block_type) {
        ContentValues values = new ContentValues();
        values.put("is_submit", 1);

        contentResolver.update(getUri(), values,
                "block_type =? and timestamp between ? and ?",
                new String[]{block_type+"",startTimestampInSecond + "", endTimestampInSecond + ""});
    }

    /**
     * id is not written, so the autoincrement key assigns it; the boolean submit flag is stored as
     * 1 or 0.
     */
    public void fillValues(ContentValues vs, BlockEntity entity) {
        vs.put("timestamp", entity.getTimestampInSecond());
        vs.put("content_block", entity.getBlock());
        vs.put("uuid", entity.getUuid());
        vs.put("block_type", entity.getBlockType());
        vs.put("is_submit", entity.getIsSubmit() ? 1 : 0);
    }

    /**
     * Columns are found by name, which works for the null projection used in queryUnSubmitBlocks;
     * is_submit becomes true only for a stored 1.
     */
    public BlockEntity fromCursor(Cursor cursor) {
        BlockEntity entity = new BlockEntity();

        entity.setId(cursor.getInt(cursor.getColumnIndex("id")));
        entity.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
        entity.setTimestampInSecond(
                cursor.getLong(cursor.getColumnIndex("timestamp")));
        entity.setBlock(
                cursor.getBlob(cursor.getColumnIndex("content_block")));
        entity.setBlockType(
                cursor.getInt(cursor.getColumnIndex("block_type")
        ));
        entity.setIsSubmit(
                cursor.getInt(cursor.getColumnIndex("is_submit")) == 1
        );

        return entity;
    }
}
