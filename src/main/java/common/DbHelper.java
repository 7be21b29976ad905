/*
 * Creates the local SQLite database "ty_bike.db" with one bike_site table. SQLiteOpenHelper calls
 * onCreate on first open and onUpgrade when the stored version is lower than the version passed
 * in.
 */
package common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper{
	private static String dbname = "ty_" + "bike" + ".db";
    private static String table_name = "bike_site";
	/**
	 * Raising this makes the helper call onUpgrade on existing installs.
	 */
	private static int version = 1;

	/**
	 * The table has no primary key or unique constraint, so inserting the same id twice keeps both
	 * rows.
	 */
	private static String sql_c_bike_site = ""
            + "CREATE TABLE  IF NOT EXISTS bike_site ("
            + "\n       id integer ,  name text,     address text,"
            + "\n       lon double,   lat double,    cnt integer," 
            + "\n       flag integer, "
            + "\n       used integer, free integer,"
            + "\n       x1 integer,   x2 integer," 
            + "\n       f1 double,    f2 double," 
            + "\n       t1 text,      t2 text,"
            + "\n       created_date timestamp, changed_date timestamp)";

	public DbHelper(Context context){
		super(context,dbname,null,version);
	}
	
	public DbHelper(Context context, String name, CursorFactory factory, int version) {
		super(context, name, factory, version);
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(sql_c_bike_site);
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		// Keeps the old data by renaming the table, then creates a fresh empty one. For example,
		// at old version 1 the rows end up in bike_site_1.
		db.execSQL("ALTER TABLE " + table_name + " RENAME TO " + table_name + "_" + oldVersion);
		onCreate(db);

	}
}
