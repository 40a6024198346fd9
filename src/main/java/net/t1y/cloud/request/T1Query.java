/*
 * Builds table operations (select, insert, update, delete) from a T1Map that mixes column values
 * with "@"-prefixed control keys, and sends them to the remote API, reporting each outcome through
 * an asynchronous callback. Every operation follows the same path: it fills a structure object,
 * serializes it with Gson and encodes it with the private key in parserForm, then signs it with an
 * MD5 of public key, form and private key. It posts the result on a background thread, decodes the
 * reply and parses it into BaseData. Selects also turn the returned rows into T1Map arrays. The
 * shared instance from get() holds the key and the fields time, security and updateState, which
 * pace and guard requests across calls.
 */
package net.t1y.cloud.request;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

import net.t1y.cloud.T1Request;
import net.t1y.cloud.data.T1Map;
import net.t1y.cloud.request.callback.BaseData;
import net.t1y.cloud.request.structure.Delete;
import net.t1y.cloud.request.structure.Insert;
import net.t1y.cloud.request.structure.Select;
import net.t1y.cloud.request.structure.Update;
import net.t1y.cloud.util.Http;
import net.t1y.cloud.util.Parser;
import net.t1y.t1cloud.common.IT1;

public class T1Query extends T1Request {
	
	/**
	 * Endpoint paths that each request appends to IT1.baseUrl(); select, delete, insert and update
	 * are used below, while command is not posted to in this class.
	 */
	public static final String select = "/api/v3/select";
	public static final String command = "/api/v3/command.sql";
	public static final String delete = "/api/v3/delete";
	public static final String insert = "/api/v3/insert";
	public static final String update = "/api/v3/update";

	/**
	 * Created lazily by get(); until it exists, every get() call runs the constructor, which
	 * throws if no key is configured.
	 */
	private static T1Query query = null;

	public static T1Query get() {
		if (query == null) query = new T1Query();
		return query;
	}

	public static void reset () {

	}

	/**
	 * Key pair read once at construction; the public key travels in each request body, while the
	 * private key encodes the form, salts the signature and decodes replies.
	 */
	final T1Request.T1Key key;

	T1Query() {
		// Key slot 1 is the database key pair; a missing slot aborts construction with
		// NullPointerException.
		T1Request.T1Key k = getKey(1);
		if (k == null) throw new NullPointerException("数据库公钥密钥未配置！");
		if (k.getPrivateKey() == "" || k.getPublicKey() == "") throw new NullPointerException("数据库公钥密钥未配置！");
		this.key = k;
	}

	/**
	 * Receives the outcome of an operation; locally detected failures always report code 0 with a
	 * message and null extras, otherwise code and msg come from the parsed BaseData.
	 */
	public interface OnT1QueryCallback <T> {
		public void done (int code, String msg, T extras);
	}

	public void setSecurity(boolean security) {
		this.security = security;
	}

	/**
	 * Nonzero after a response arrived while security was on; the next request then sleeps 200 ms
	 * before posting and resets it to 0.
	 */
	int time = 0;
	boolean security  = false;
	/**
	 * Set while an update is in progress so a second update call is rejected instead of sent.
	 */
	boolean updateState = false;

	public void delete (T1Map all, OnT1QueryCallback<Void> callback) {
		String table = (String) all.get("@table");
		if (table == null) throw new NullPointerException("@table不能为空");
		delete(table, all, callback);
	}

	public void delete (String table, T1Map map, OnT1QueryCallback<Void> callback) {
		Delete delete = new Delete();
		delete.setTable(table);

		String column = (String) map.get("@column");
		if (column == null) {
			callback.done(0, "请先定义column", null);
			return;
		} else if (Parser.isQuoted(column)) {
			column = column.substring(1, column.length() - 1).trim();
		}
		// Objects.toString returns the literal text null for a missing or null entry, which is
		// what the next check rejects.
		String columnValue = Objects.toString(map.get(column));
		if (columnValue == null || columnValue == "null") {
			callback.done(0, column + "对应值不存在！", null);
			return;
		} else if (Parser.isQuoted(columnValue)) {
			columnValue = columnValue.substring(1, columnValue.length() - 1).trim();
		}
		// Both parts go through quoteName and quoteValue, so backticks in the name and quotes or
		// backslashes in the value are escaped before reaching the clause.
		String where = quoteName(column) + "=" + quoteValue(columnValue);

		delete.setWhere(where);
		delete.setTimestamp(getTimestamp());


		// The form is encoded on the caller's thread, so the timestamp and encoding reflect the
		// moment of the call rather than when the worker runs.
		String form = parserForm(delete);
		thread(() -> {
			try {
				// Signature is the MD5 of public key, encoded form and private key concatenated in
				// that order; the same recipe is repeated in every request below.
				String signature = stringToMD5(key.getPublicKey() + form + key.getPrivateKey());
				if (time != 0) {
					Thread.sleep(200);
					time = 0;
				}
				// Request body carries three fields: the public key, the encoded form as data, and
				// the signature.
				String form1 = "key=" + key.getPublicKey() + "&data=" + form + "&signature=" + signature;

				Http().post(IT1.baseUrl() + T1Query.delete, form1, new Http.OnHttpCallback() {
					@Override
					public void onCallback(int code, String data) {
						// With security on, each response stamps time, which makes the next
						// request on any operation wait 200 ms first.
						if (security) time = getTimestamp();
						if (data == null) {
							callback.done(0, "未知错误", null);
							return;
						}
						// The last two characters of the reply are dropped before decoding with
						// the private key; when decoding yields null the raw reply is passed back
						// as the message with code 0.
						String content = decode(key.getPrivateKey(), data.substring(0, data.length() - 2));
						if (content == null) {
							callback.done(0, data, null);
							return;
						}
						BaseData results = parserResult(content);
						callback.done(results.getCode(), results.getMsg(), null);
					}
				});
			} catch (IOException | NoSuchAlgorithmException | KeyManagementException | InterruptedException e) {
				// Network, TLS setup and sleep interruptions all surface as code 0 with the
				// exception message.
				callback.done(0, e.getMessage(), null);
			}
		});
	}

	public void insert (T1Map all, OnT1QueryCallback<Void> callback) {
		String table = (String) all.get("@table");
		if (table == null) throw new NullPointerException("@table不能为空");
		insert(table, all, callback);
	}

	/**
	 * Inserts one row built from every non-"@" entry. For {"name":"a","age":3} the column list
	 * becomes `name`,`age` and the value list ('a','3'), in the map's iteration order. A null
	 * value is sent as the text 'null'.
	 */
	public void insert (String table, T1Map map, OnT1QueryCallback<Void> callback) {
		Insert insert = new Insert();
		insert.setTable(table);
		String column = "";
		String value = "";

		Iterator<Map.Entry<String, Object>> iterator = map.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, Object> entry = iterator.next();
			String key = entry.getKey();
			if (key.startsWith("@")) continue;
			String v = Objects.toString(entry.getValue());
			if (Parser.isQuoted(v)) {
				v = v.substring(1, v.length() - 1).trim();
			}
			column += quoteName(key) + ",";
			value += quoteValue(v) + ",";
		}

		// Drops the trailing comma; with no data columns both strings stay empty and the value
		// list gets no parentheses.
		if (column.length() != 0)
			column = column.substring(0, column.length() - 1);
		if (value.length() != 0) {
			value = value.substring(0, value.length() - 1);
			value = "(" + value + ")";
		}

		insert.setColumn(column);
		insert.setValue(value);
		insert.setTimestamp(getTimestamp());

		String form = parserForm(insert);
		thread(() -> {
			try {
				String signature = stringToMD5(key.getPublicKey() + form + key.getPrivateKey());
				if (time != 0) {
					Thread.sleep(200);
					time = 0;
				}
				String form1 = "key=" + key.getPublicKey() + "&data=" + form + "&signature=" + signature;

				Http().post(IT1.baseUrl() + T1Query.insert, form1, new Http.OnHttpCallback() {
					@Override
					public void onCallback(int code, String data) {
						if (security) time = getTimestamp();
						if (data == null) {
							callback.done(0, "未知错误", null);
							return;
						}
						String content = decode(key.getPrivateKey(), data.substring(0, data.length() - 2));
						if (content == null) {
							callback.done(0, data, null);
							return;
						}
						BaseData results = parserResult(content);
						callback.done(results.getCode(), results.getMsg(), null);
					}
				});
			} catch (IOException | NoSuchAlgorithmException | KeyManagementException | InterruptedException e) {
				callback.done(0, e.getMessage(), null);
			}
		});
	}

	/**
	 * Posts sql unchanged as the body to the address given in table, with no encoding, signature
	 * or throttling; the reply is read directly as BaseData JSON, and a null reply reports code 0.
	 */
	public void post (String sql, String table, OnT1QueryCallback<Void> callback) {
		thread(() -> {
			try {
				Http().post(table, sql, (i, v) -> {
					if (v == null) {
						callback.done(0, "未定义异常", null);
						return;
					}
					Gson gson = getGson();
					BaseData baseData = gson.fromJson(v, BaseData.class);
					callback.done(baseData.getCode(), baseData.getMsg(), null);
				});
			} catch (IOException | NoSuchAlgorithmException | KeyManagementException e) {
				callback.done(0, e.getMessage(), null);
			}
		});
	}

	public void select (T1Map all, OnT1QueryCallback<T1Map> callback) {
		String table = (String) all.get("@table");
		if (table == null) throw new NullPointerException("@table不能为空");
		select(table, all, callback);
	}

	/**
	 * Delegates to selects and keeps the first row; an empty or null result reports code 0 with
	 * the original message and null extras.
	 */
	public void select (String table, T1Map map, OnT1QueryCallback<T1Map> callback) {
		selects(table, map, new OnT1QueryCallback<T1Map[]>() {
			@Override
			public void done(int code, String msg, T1Map[] extras) {
				if (extras == null || extras.length == 0) {
					callback.done(0, msg, null);
				} else {
					callback.done(code, msg, extras[0]);
				}
			}
		});
	}

	public void selects (T1Map all, OnT1QueryCallback<T1Map[]> callback) {
		String table = (String) all.get("@table");
		if (table == null) throw new NullPointerException("@table不能为空");
		selects(table, all, callback);
	}

	/**
	 *
	 * @param map {
	 *              @sort = false,
	 *              @sort_column = "id",
	 *              @where = "1",
	 *              @column = "value"
	 *            }
	 */
	public void selects (String table, T1Map map, OnT1QueryCallback<T1Map[]> callback) {
		// Dispatch order matters: a null map selects everything, "@where" wins over "@column", a
		// missing "@column" sorts over all rows, and "@column" equal to "*" filters on the first
		// non-"@" value. Any other "@column" filters on that column's value and fetches only the
		// map's non-"@" keys.
		Select select = new Select();
		select.setTable(table);
		if (map != null) {
			String where = (String) map.get("@where");
			String column = (String) map.get("@column");
			if (where != null) {
				selectWhere(select, map, callback);
			} else if (column == null) {
				selectSorted(select, map, callback);
			} else if ("*".equals(column)) {
				select.setColumn(column);
				selectByFirstValue(select, map, callback);
			} else {
				// A size of one means the map holds only "@column" and no filter value, so every
				// row is fetched instead.
				if (map.size() == 1) {
					selectAll(select, callback);
				} else {
					String columnValue = Objects.toString(map.get(column));
					if (columnValue == null || columnValue == "null") {
						callback.done(0, column + "对应值不存在！", null);
						return;
					} else if (Parser.isQuoted(columnValue)) {
						columnValue = columnValue.substring(1, columnValue.length() - 1).trim();
					}
					where = quoteName(column) + "=" + quoteValue(columnValue);
					select.setWhere(where);
					select.setSort(getSort(map));
					select.setSort_column(getSortColumn(map));
					// Builds the fetched column list from the non-"@" keys. For
					// {"@column":"id","id":1,"name":"x"} it grows to " id,name," and then becomes
					// " id,name " after the trailing comma is cut and a space is appended. These
					// names are not backtick-quoted.
					String columns = " ";
					Iterator<Map.Entry<String, Object>> iterator = map.entrySet().iterator();
					while (iterator.hasNext()) {
						String name = iterator.next().getKey();
						if (!name.startsWith("@")) columns += name + ",";
					}
					columns = columns.substring(0, columns.length() - 1);
					select.setColumn(columns + " ");
					select.setTimestamp(getTimestamp());

					String form = parserForm(select);
					thread(() -> {
						try {
							String signature = stringToMD5(key.getPublicKey() + form + key.getPrivateKey());
							if (time != 0) {
								Thread.sleep(200);
								time = 0;
							}
							String form1 = "key=" + key.getPublicKey() + "&data=" + form + "&signature=" + signature;
							Http().post(IT1.baseUrl() + T1Query.select, form1, new Http.OnHttpCallback() {
								@Override
								public void onCallback(int code, String data) {
									if (security) time = getTimestamp();
									if (data == null) {
										callback.done(0, "未知错误", null);
										return;
									}
									String content = decode(key.getPrivateKey(), data.substring(0, data.length() - 2));
									if (content == null) {
										callback.done(0, data, null);
										return;
									}
									BaseData results = parserResult(content);
									// Rows are reduced to fields whose names appear as keys in the
									// request map.
									callback.done(results.getCode(), results.getMsg(), parserJSON(results.getData(), map));
								}
							});
						} catch (IOException | NoSuchAlgorithmException | KeyManagementException | InterruptedException e) {
							callback.done(0, e.getMessage(), null);
						}
					});
				}
			}
		} else {
			selectAll(select, callback);
		}
	}

	/**
	 * Fetches every column of every row with where "1", ascending by id; all returned fields are
	 * kept.
	 */
	private void selectAll(Select select, OnT1QueryCallback<T1Map[]> callback) {
		select.setColumn("*");
		select.setWhere("1");
		select.setSort("asc");
		select.setSort_column("id");
		select.setTimestamp(getTimestamp());
		String form = parserForm(select);
		thread(() -> {
			try {
				String signature = stringToMD5(key.getPublicKey() + form + key.getPrivateKey());
				if (time != 0) {
					Thread.sleep(200);
					time = 0;
				}
				String form1 = "key=" + key.getPublicKey() + "&data=" + form + "&signature=" + signature;
				Http().post(IT1.baseUrl() + T1Query.select, form1, new Http.OnHttpCallback() {
					@Override
					public void onCallback(int code, String data) {
						if (security) time = getTimestamp();
						if (data == null) {
							callback.done(0, "未知错误", null);
							return;
						}
						String content = decode(key.getPrivateKey(), data.substring(0, data.length() - 2));
						if (content == null) {
							callback.done(0, data, null);
							return;
						}
						BaseData results = parserResult(content);
						callback.done(results.getCode(), results.getMsg(), parserJSON(results.getData()));
					}
				});
			} catch (IOException | NoSuchAlgorithmException | KeyManagementException | InterruptedException e) {
				callback.done(0, e.getMessage(), null);
			}
		});
	}

	/**
	 * Sets only the column list and timestamp, so any where and sort values already on select are
	 * sent as they are.
	 */
	private void selectAllColumns(Select select, OnT1QueryCallback<T1Map[]> callback) {
		select.setColumn("*");
		select.setTimestamp(getTimestamp());
		String form = parserForm(select);
		thread(() -> {
			try {
				String signature = stringToMD5(key.getPublicKey() + form + key.getPrivateKey());
				if (time != 0) {
					Thread.sleep(200);
					time = 0;
				}
				String form1 = "key=" + key.getPublicKey() + "&data=" + form + "&signature=" + signature;
				Http().post(IT1.baseUrl() + T1Query.select, form1, new Http.OnHttpCallback() {
					@Override
					public void onCallback(int code, String data) {
						if (security) time = getTimestamp();
						if (data == null) {
							callback.done(0, "未知错误", null);
							return;
						}
						String content = decode(key.getPrivateKey(), data.substring(0, data.length() - 2));
						if (content == null) {
							callback.done(0, data, null);
							return;
						}
						BaseData results = parserResult(content);
						callback.done(results.getCode(), results.getMsg(), parserJSON(results.getData()));
					}
				});
			} catch (IOException | NoSuchAlgorithmException | KeyManagementException | InterruptedException e) {
				callback.done(0, e.getMessage(), null);
			}
		});
	}

	private void selectWhere(Select select, T1Map map, OnT1QueryCallback<T1Map[]> callback) {
		select.setColumn("*");
		select.setWhere(Objects.toString(map.get("@where")));
		select.setSort(getSort(map));
		select.setSort_column(getSortColumn(map));
		select.setTimestamp(getTimestamp());
		String form = parserForm(select);
		thread(() -> {
			try {
				String signature = stringToMD5(key.getPublicKey() + form + key.getPrivateKey());
				if (time != 0) {
					Thread.sleep(200);
					time = 0;
				}
				String form1 = "key=" + key.getPublicKey() + "&data=" + form + "&signature=" + signature;
				Http().post(IT1.baseUrl() + T1Query.select, form1, new Http.OnHttpCallback() {
					@Override
					public void onCallback(int code, String data) {
						if (security) time = getTimestamp();
						if (data == null) {
							callback.done(0, "未知错误", null);
							return;
						}
						String content = decode(key.getPrivateKey(), data.substring(0, data.length() - 2));
						if (content == null) {
							callback.done(0, data, null);
							return;
						}
						BaseData results = parserResult(content);
						callback.done(results.getCode(), results.getMsg(), parserJSON(results.getData()));
					}
				});
			} catch (IOException | NoSuchAlgorithmException | KeyManagementException | InterruptedException e) {
				callback.done(0, e.getMessage(), null);
			}
		});
	}

	private void selectByFirstValue(Select select, T1Map map, OnT1QueryCallback<T1Map[]> callback) {
		if (map.size() == 1) {
			selectAll(select, callback);
			return;
		}
		select.setSort(getSort(map));
		select.setSort_column(getSortColumn(map));
		boolean ok = false;
		Iterator<Map.Entry<String, Object>> iterator = map.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, Object> entry = iterator.next();
			if (entry.getKey().startsWith("@")) continue;
			if (entry.getValue() == null) continue;
			String v = Objects.toString(entry.getValue());
			if (Parser.isQuoted(v)) {
				v = v.substring(1, v.length() - 1).trim();
			}
			select.setWhere(quoteName(entry.getKey()) + "=" + quoteValue(v));
			ok = true;
			break;
		}
		if (!ok) {
			selectSorted(select, map, callback);
			return;
		}
		select.setTimestamp(getTimestamp());
		String form = parserForm(select);
		thread(() -> {
			try {
				String signature = stringToMD5(key.getPublicKey() + form + key.getPrivateKey());
				if (time != 0) {
					Thread.sleep(200);
					time = 0;
				}
				String form1 = "key=" + key.getPublicKey() + "&data=" + form + "&signature=" + signature;
				Http().post(IT1.baseUrl() + T1Query.select, form1, new Http.OnHttpCallback() {
					@Override
					public void onCallback(int code, String data) {
						if (security) time = getTimestamp();
						if (data == null) {
							callback.done(0, "未知错误", null);
							return;
						}
						String content = decode(key.getPrivateKey(), data.substring(0, data.length() - 2));
						if (content == null) {
							callback.done(0, data, null);
							return;
						}
						BaseData results = parserResult(content);
						// Although all columns are requested, each row keeps only the fields named
						// by the request map's keys.
						callback.done(results.getCode(), results.getMsg(), parserJSON(results.getData(), map));
					}
				});
			} catch (IOException | NoSuchAlgorithmException | KeyManagementException | InterruptedException e) {
				callback.done(0, e.getMessage(), null);
			}
		});
	}

	/**
	 * With at most one entry there is nothing to sort by or keep, so everything is fetched;
	 * otherwise every row is returned in the requested order, trimmed to the map's keys.
	 */
	private void selectSorted(Select select, T1Map map, OnT1QueryCallback<T1Map[]> callback) {
		if (map.size() == 0 || map.size() == 1) {
			selectAll(select, callback);
			return;
		}
		select.setSort(getSort(map));
		select.setSort_column(getSortColumn(map));
		select.setTimestamp(getTimestamp());
		select.setWhere("1");
		String form = parserForm(select);
		thread(() -> {
			try {
				String signature = stringToMD5(key.getPublicKey() + form + key.getPrivateKey());
				if (time != 0) {
					Thread.sleep(200);
					time = 0;
				}
				String form1 = "key=" + key.getPublicKey() + "&data=" + form + "&signature=" + signature;
				Http().post(IT1.baseUrl() + T1Query.select, form1, new Http.OnHttpCallback() {
					@Override
					public void onCallback(int code, String data) {
						if (security) time = getTimestamp();
						if (data == null) {
							callback.done(0, "未知错误", null);
							return;
						}
						String content = decode(key.getPrivateKey(), data.substring(0, data.length() - 2));
						if (content == null) {
							callback.done(0, data, null);
							return;
						}
						BaseData results = parserResult(content);
						callback.done(results.getCode(), results.getMsg(), parserJSON(results.getData(), map));
					}
				});
			} catch (IOException | NoSuchAlgorithmException | KeyManagementException | InterruptedException e) {
				callback.done(0, e.getMessage(), null);
			}
		});
	}

	/**
	 * Wraps a name in backticks and doubles any backtick inside it, so a`b becomes `a``b`.
	 */
	private static String quoteName (String name) {
		return "`" + name.replace("`", "``") + "`";
	}

	/**
	 * Doubles backslashes first and then single quotes before wrapping, so O'Neil becomes
	 * 'O''Neil' and a\b becomes 'a\\b'.
	 */
	private static String quoteValue (String value) {
		return "'" + value.replace("\\", "\\\\").replace("'", "''") + "'";
	}

	private String getSort (T1Map map) {
		boolean sort = Boolean.TRUE.equals(map.get("@sort"));
		return sort == true ? "asc" : "desc";
	}

	private String getSortColumn (T1Map map) {
		String sort_column = (String) map.get("@sort_column");
		if (sort_column == null) sort_column = "id";
		return sort_column;
	}

	public void update(T1Map all, OnT1QueryCallback<Void> callback) {
		String table = (String) all.get("@table");
		if (table == null) throw new NullPointerException("@table不能为空");
		update(table, all, callback);
	}

	public void update(String table, T1Map map, OnT1QueryCallback<Void> callback) {
		if (updateState == true) {
			callback.done(0, "当前正有更新在执行", null);
			return;
		}
		// Claimed before validation, so every early return below has to clear it again or later
		// updates would stay blocked.
		updateState = true;

		String update = (String) map.get("@update");
		if (update == null) {
			updateState = false;
			callback.done(0, "未有更新键!", null);
			return;
		} else if (Parser.isQuoted(update)) {
			update = update.substring(1, update.length() - 1).trim();
		}
		// Unlike the key column, a missing value for the updated column is not rejected and is
		// sent as the text 'null'.
		String updateValue = Objects.toString(map.get(update));
		if (Parser.isQuoted(updateValue)) {
			updateValue = updateValue.substring(1, updateValue.length() - 1).trim();
		}

		String s1 = quoteName(update) + "=" + quoteValue(updateValue);

		Update updates = new Update();
		updates.setTable(table);
		updates.setSet(s1);

		String column = (String) map.get("@column");
		if (column == null) {
			updateState = false;
			callback.done(0, "请先定义column", null);
			return;
		} else if (Parser.isQuoted(column)) {
			column = column.substring(1, column.length() - 1).trim();
		}
		String columnValue = Objects.toString(map.get(column));
		if (columnValue == null || columnValue == "null") {
			updateState = false;
			callback.done(0, column + "对应值不存在！", null);
			return;
		} else if (Parser.isQuoted(columnValue)) {
			columnValue = columnValue.substring(1, columnValue.length() - 1).trim();
		}
		String where = quoteName(column) + "=" + quoteValue(columnValue);

		updates.setWhere(where);
		updates.setTimestamp(getTimestamp());

		String form = parserForm(updates);
		thread(() -> {
			try {
				String signature = stringToMD5(key.getPublicKey() + form + key.getPrivateKey());
				if (time != 0) {
					Thread.sleep(200);
					time = 0;
				}
				String form1 = "key=" + key.getPublicKey() + "&data=" + form + "&signature=" + signature;

				Http().post(IT1.baseUrl() + T1Query.update, form1, new Http.OnHttpCallback() {
					@Override
					public void onCallback(int code, String data) {
						if (security) time = getTimestamp();
						if (data == null) {
							callback.done(0, "未知错误", null);
							return;
						}
						String content = decode(key.getPrivateKey(), data.substring(0, data.length() - 2));
						if (content == null) {
							callback.done(0, data, null);
							return;
						}
						BaseData results = parserResult(content);
						callback.done(results.getCode(), results.getMsg(), null);
					}
				});
			} catch (IOException | NoSuchAlgorithmException | KeyManagementException | InterruptedException e) {
				callback.done(0, e.getMessage(), null);
			}
			// Cleared on the worker thread after the post call returns or its exception has been
			// reported, which lets the next update start.
			updateState = false;
		});
	}

	/**
	 * Serializes the structure object to JSON with Gson and encodes it with the private key; this
	 * string is both the data field and part of the signature input.
	 */
	String parserForm (Object data) {
		return encode(key.getPrivateKey(), getGson().toJson(data));
	}

	/**
	 * Converts each array element, which must be a JSON object, into a T1Map holding every field.
	 * Primitives are read with getAsString so strings lose their JSON quotes, while arrays and
	 * objects keep their JSON text; for example {"id":5,"tags":[1,2]} gives "5" and "[1,2]" before
	 * Parser.parserString converts them.
	 */
	T1Map[] parserJSON(JsonArray array) {
		ArrayList<T1Map> map = new ArrayList<>();
		int length = array.size();
		for (int i = 0; i < length; i++) {
			JsonObject jsonObject = array.get(i).getAsJsonObject();
			T1Map param = new T1Map();
			Iterator<Map.Entry<String, JsonElement>> iterator = jsonObject.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, JsonElement> next = iterator.next();
				String value = next.getValue().toString();
				if (next.getValue().isJsonPrimitive()) {
					value = next.getValue().getAsString();
				}
				param.put(next.getKey(), Parser.parserString(value));
			}
			map.add(param);
		}
		T1Map[] t1Maps = new T1Map[map.size()];
		map.toArray(t1Maps);
		return t1Maps;
	}

	/**
	 * Same conversion as the one-argument form but keeps only fields whose names are keys of map;
	 * control keys never match real columns unless a column shares their name.
	 */
	T1Map[] parserJSON(JsonArray array, T1Map map) {
		ArrayList<T1Map> arrayList = new ArrayList<>();
		int length = array.size();
		for (int i = 0; i < length; i++) {
			JsonObject jsonObject = array.get(i).getAsJsonObject();
			T1Map param = new T1Map();
			Iterator<Map.Entry<String, JsonElement>> iterator = jsonObject.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, JsonElement> next = iterator.next();
				if (map.containsKey(next.getKey())) {
					String value = next.getValue().toString();
					if (next.getValue().isJsonPrimitive()) {
						value = next.getValue().getAsString();
					}
					param.put(next.getKey(), Parser.parserString(value));
				}
			}
			arrayList.add(param);
		}
		T1Map[] t1Maps = new T1Map[arrayList.size()];
		arrayList.toArray(t1Maps);
		return t1Maps;
	}

	/**
	 * Loads BaseData by its class name and lets Gson fill it from the decoded text; if the class
	 * cannot be found, the error is rethrown as NoClassDefFoundError.
	 */
	BaseData parserResult (String data) {
		Gson gson = getGson();
		Class<?> aClass = null;
		try {
			aClass = Class.forName("net.t1y.cloud.request.callback.BaseData");
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
		return (BaseData) gson.fromJson(data, aClass);
	}

}
