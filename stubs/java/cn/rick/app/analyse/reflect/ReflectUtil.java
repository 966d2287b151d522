// Plain stand-in for the maker's analytics library cn.rick.app.analyse, written from its callers in
// this app: its bean filler is cn.rick.core's.
package cn.rick.app.analyse.reflect;

public class ReflectUtil extends cn.rick.core.reflect.ReflectUtil {
}
