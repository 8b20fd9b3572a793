/*
 * Converts between JSON text and the SDK's model objects by reflection, matching Java field names
 * to JSON keys. fromJson copies top-level keys onto an HttpRPSResponse. If a queryMessageResult
 * object is present, it also fills a QueryMessageResult, building each message with setMsgField.
 * setMsgField recurses into nested objects and passes the "file" object to setMessageFileField,
 * which uses parseArray for each list field. The requested class only decides which response
 * object wraps these results. toJson goes the other way over an instance's own fields and those of
 * its direct superclass. Most errors are printed and skipped, so callers get partial objects
 * rather than exceptions.
 */
package com.lenovo.RPSFeedback.sdk.util;

import com.lenovo.RPSFeedback.sdk.model.local.FileAttachment;
import com.lenovo.RPSFeedback.sdk.model.local.Message;
import com.lenovo.RPSFeedback.sdk.model.local.MessageFile;
import com.lenovo.RPSFeedback.sdk.model.local.QueryMessageResult;
import com.lenovo.RPSFeedback.sdk.model.server.HttpRPSResponse;
import com.lenovo.RPSFeedback.sdk.model.server.HttpRPSResponseQuery;
import com.lenovo.RPSFeedback.sdk.model.server.HttpRPSResponseUpload;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class-Json处理
 * @Description: Json解析
 */
public class JsonUtil {

	private static final String TAG = "JsonUtil";
	
	private static boolean isNull(Object ob) {
		if (ob instanceof JSONObject) {
			return JSONObject.NULL.equals(ob);
		}
		return ob == null;
	}
	/**
	 * 
	* @Title: fromJson 
	* @Description: 把Json解析对象成Class实体类（包括attach）
	* @param result Json字符串
	* @param clazz 想要返回的对象
	* @return : <T> 返回的实例
	 */
	public static <T> T fromJson(String result, Class<T> clazz) {
		// Both objects exist before parsing, so a JSON failure still leaves non-null objects to
		// wrap and return.
		HttpRPSResponse newResponse = new HttpRPSResponse();
		QueryMessageResult queryRet = new QueryMessageResult();
		try {
			JSONObject jsonObject = new JSONObject(result);
			for (Field f : newResponse.getClass().getDeclaredFields()) {
				// Absent keys and explicit JSON nulls both leave the field at its default.
				if (jsonObject.isNull(f.getName())) {
					continue;
				}
				f.setAccessible(true);
				Object obj = jsonObject.opt(f.getName());
				// The raw JSON value (Integer, Boolean, String, ...) is assigned as-is. A type
				// mismatch throws IllegalArgumentException, which jumps to the outer catch and
				// skips the remaining fields and queryMessageResult.
				f.set(newResponse, obj);
			}
			if (!jsonObject.isNull("queryMessageResult")) {
				JSONObject jsonQueryObject = jsonObject.getJSONObject("queryMessageResult");
				// Get messages member list
				for (Field f : queryRet.getClass().getDeclaredFields()) {
					f.setAccessible(true);
					if (f.getName().equals("messages") && !jsonQueryObject.isNull("messages")) {
						// query message fetch all
						// the message field of response
						JSONArray jsonArray = new JSONArray();
						jsonArray = jsonQueryObject.getJSONArray("messages");
						
						int len = jsonArray.length();
						// Sized to the JSON array, e.g. three elements give a Message[3], each
						// filled by setMsgField.
						Message[] msgList = new Message[len];
						for (int i = 0; i < len; i++) {
							JSONObject jsonArrObject = jsonArray.getJSONObject(i);
							msgList[i] = new Message();
							msgList[i] = setMsgField(jsonArrObject, Message.class);
						}
						queryRet.setMessages(msgList);
					} else if (!f.getName().equals("messages") && jsonQueryObject.opt(f.getName()) != null) {
						try {
							// QueryMessageResult except messages
							f.set(queryRet, jsonQueryObject.get(f.getName()));
						} catch (IllegalAccessException e) {
							// Only IllegalAccessException is handled here; an
							// IllegalArgumentException escapes to the outer catch and ends parsing
							// of the query result.
							TLog.e(TAG, "fromJson" + e.getMessage());
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		HttpRPSResponse responseT = null;
		// Classes are matched by identity. HttpRPSResponseUpload receives only errorCode and
		// success, and any other class gets null.
		if (clazz == HttpRPSResponseQuery.class) {
			HttpRPSResponseQuery queryObj = new HttpRPSResponseQuery();
			responseT = queryObj;
			queryObj.setErrorCode(newResponse.getErrorCode());
			queryObj.setSuccess(newResponse.isSuccess());
			queryObj.setQueryMessageResult(queryRet);
		} else if (clazz == HttpRPSResponseUpload.class) {
			HttpRPSResponseUpload sendObj = new HttpRPSResponseUpload();
			responseT = sendObj;
			sendObj.setErrorCode(newResponse.getErrorCode());
			sendObj.setSuccess(newResponse.isSuccess());
		} else if (clazz == HttpRPSResponse.class) {
			responseT = newResponse;
		}
		return (T) responseT;
	}

	/**
	 * 
	* @Title: parseArray 
	* @Description:解析Json数组
	* @param joArray json数组
	* @param T 数组类型
	* @return 返回的数组
	 */
	private static <T> List<T> parseArray(JSONArray joArray, Type T) {
		List<T> lt = null;
		// A null or empty array yields null, not an empty list.
		if (joArray != null && joArray.length() >= 1) {
			int len = joArray.length();
			lt = new ArrayList<T>();

			for (int i = 0; i < len; i++) {
				try {
					if (T.equals(FileAttachment.FileType.class)) {
						// Enum elements are rebuilt from their string names. An unknown name
						// throws IllegalArgumentException, which is not caught here and reaches
						// the caller's catch, so that whole field is skipped.
						FileAttachment.FileType ft = FileAttachment.FileType.valueOf(joArray.get(i).toString());
						lt.add((T) ft);
					} else {
						// Other element types are added raw; the unchecked cast verifies nothing.
						lt.add((T) joArray.get(i));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
		return lt;
	}

	/**
	 * 
	* @Title: setMessageFileField 
	* @Description: 初始化MessageFile中的各个列表字段
	* @param jo
	* @return
	 */
	private static MessageFile setMessageFileField(JSONObject jo) {
        MessageFile mf = null;
        if (isNull(jo)) {
            return mf;
        }
        mf = new MessageFile();
        Field[] filed = MessageFile.class.getDeclaredFields();
        
        for (Field f : filed) {
            f.setAccessible(true);
            try {
                // Each field's value is read as a string and re-parsed as an array. A missing key
                // throws JSONException, and that field stays unset.
                JSONArray fj = new JSONArray(jo.getString(f.getName().toString()));
                // Every declared field of MessageFile must be a parameterized type such as a List;
                // otherwise this cast throws ClassCastException, which none of these catches
                // handle.
                ParameterizedType pt = (ParameterizedType) f.getGenericType();// 获取属性泛型参数列表
                Type ft = pt.getActualTypeArguments()[0];// 获取泛型参数列表
                f.set(mf, parseArray(fj, ft));
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return mf;
    }
	
	/**
	 * 
	* @Title: setMsgField 
	* @Description: 初始化Message中的value
	* @param jo
	* @param clazz
	* @return : <T> T : 成员字段值的泛型类
	 */
	private static <T> T setMsgField(JSONObject jo, Class<T> clazz) {
		T clz = null;
		if (isNull(jo) || clazz == null) {
			return clz;
		}
		try {
			// clazz needs an accessible no-argument constructor. If creation fails, clz stays null
			// and the next line throws NullPointerException.
			clz = clazz.newInstance();
		} catch (InstantiationException e1) {
			e1.printStackTrace();
		} catch (IllegalAccessException e1) {
			e1.printStackTrace();
		}
		Field[] fd = clz.getClass().getDeclaredFields();

		for (Field f : fd) {
			f.setAccessible(true);
			// "file" is only delegated when it holds a JSON object; otherwise it falls through to
			// the later branches.
			if (f.getName().equals("file") && jo.optJSONObject(f.getName().toString())!=null) {
				// file字段交给setMessageFileField解析
				JSONObject jsonFile = jo.optJSONObject("file");
				try {
					MessageFile file = new MessageFile();
					file = setMessageFileField(jsonFile);
					f.set(clz, file);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			} else if (!f.getName().equals("extra") && jo.optJSONObject(f.getName()) != null) {
				// field是Message的子Object类型，需要递归
				try {
					// Any other object-valued key, except "extra", is built recursively using the
					// field's declared type.
					f.set(clz, setMsgField(jo.optJSONObject(f.getName()), f.getType()));
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			} else if (!jo.isNull(f.getName())) {
				try {
					if (f.getName().equals("extra")) {
						// "extra" is stored as text, e.g. {"a":1} becomes the string "{\"a\":1}".
						f.set(clz, jo.get(f.getName()).toString());
					} else {
						f.set(clz, jo.get(f.getName()));
					}
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return clz;
	}

	/**
	 * 
	* @Title: toJson 
	* @Description: 把class（包括父类的字段）转成json字符串
	* @param instance
	* @return
	 */
	public static String toJson(Object instance) {
		// A null instance yields null.
		if (null != instance) {
			Field[] fd_super = null;
			Field[] fd_child = null;
			Class<?> clazz = instance.getClass();
			// Only one superclass level is included; fields further up the hierarchy are ignored.
			if (clazz.getSuperclass() != null) {
				fd_super = clazz.getSuperclass().getDeclaredFields();
			}
			fd_child = clazz.getDeclaredFields();
			JSONObject json = new JSONObject();
			int len_child = fd_child.length;
			for (int i = 0; i < len_child; i++) {
				try {
					fd_child[i].setAccessible(true);
					Object obj = fd_child[i].get(instance);
					if (null != obj) {
						// The instance's own array fields are put as-is, without the
						// element-by-element expansion used for superclass fields below.
						json.put(fd_child[i].getName(), obj);
					}
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			int len_super = fd_super.length;
			// Superclass fields are written after the instance's own, so a superclass field with
			// the same name replaces the value already stored under that key.
			for (int i = 0; i < len_super; i++) {
				try {
					fd_super[i].setAccessible(true);
					Object obj = fd_super[i].get(instance);
					if (null != obj) {
						// Arrays are copied element by element into a JSONArray, e.g.
						// String[]{"a","b"} becomes ["a","b"].
						if (fd_super[i].getType().isArray()) {
							JSONArray arr = new JSONArray();
							int arrLen = Array.getLength(obj);
							for (int cnt = 0; cnt < arrLen; cnt++) {
								arr.put(Array.get(obj, cnt));
							}
							json.put(fd_super[i].getName(), arr);
						} else {
							json.put(fd_super[i].getName(), obj);
						}
					}
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return json.toString();
		}
		return null;
	}

}
