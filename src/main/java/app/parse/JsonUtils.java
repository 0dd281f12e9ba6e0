/*
 * Thin fastjson wrappers: one binds a JSON object to the given class, the other binds a JSON array
 * to a list of it.
 */
package app.parse;

import com.alibaba.fastjson.JSON;

import java.util.List;

public class JsonUtils {
   
	public static <T>  T fromJson(String str,Class<T> clazz){
		return JSON.parseObject(str, clazz);
	}
	
	public static <T> List<T> fromJsonArray(String str,Class<T> clazz){
		return JSON.parseArray(str, clazz);
	}
}
