/*
 * Checks an object graph for fields marked with FieldValueNotNull whose values are null, reading
 * each value through its getter by reflection. getAllObjectList walks the graph and gathers
 * annotated fields with their values into a list, descending into nested objects and list
 * elements; analyseReceiveDataFields then reports the first null entry to the IReceiveDataCallable
 * and returns false, or returns true when none is null or the entity is null. Only fields declared
 * on each class itself are looked at.
 */
package com.zalbera.service.utils.plug;

import com.zalbera.service.log.Logger;
import com.zalbera.service.net.http.expand.json.IReceiveDataCallable;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

/**
 * 接收数据实体类检验工具.<br>
 * 1.构建单个实体回调而已.<br>
 * 2.构建集合数据,违背要求回调一次而已.<br>
 */
public class ReceiveDataFieldAnalyseUtil {

	private static final String LIST_TYPE="List";
	private static final String ARRAYLIST_TYPE="ArrayList";
	private static final String TAG=ReceiveDataFieldAnalyseUtil.class.getSimpleName();

	/**
	 * 返回数据是否有为null的数据.
	 * @param entity
	 * @param entityClass
	 * @param iReceiveDataCallable
	 */
	public <T> boolean analyseReceiveDataFields(T entity,Class<?> entityClass,IReceiveDataCallable<T> iReceiveDataCallable){
		// Starts true, so a null entity, or one with no annotated fields, passes.
		boolean result=true;
		List<FieldValue> fieldValueList=new ArrayList<FieldValue>();
		if(entity!=null){
			getAllObjectList(entity, entityClass, fieldValueList);
			if(!fieldValueList.isEmpty()){
				for(FieldValue fieldValue:fieldValueList){
					if(fieldValue==null){
						continue;
					}
					//判断字段值是否存在
					if(fieldValue.getValue()!=null){
						continue;
					}
					FieldValueNotNull fieldDes=fieldValue.getFiled().getAnnotation(FieldValueNotNull.class);
					String desStr="";
					if(fieldDes!=null){
						desStr=fieldDes.fieldDes();
					}
					iReceiveDataCallable.onResponseDataError(fieldValue.getFiled(),desStr, entity);
					result=false;
					// Stops at the first null, so the callback fires at most once per call even
					// when several annotated fields are empty.
					break;
				}
			}
		}
		return result;
	}

	private<T> void getAllObjectList(T entity,Class<?> entityClass,List<FieldValue> fieldValueList){
		if(entity==null){
			Logger.d(TAG,"所传进来要检验的 entity 为空!!",false);
			return;
		}
		Field fieldArr[]=entityClass.getDeclaredFields();
		if(fieldArr==null||fieldArr.length==0){
			return;
		}

		// Becomes true when any field's current value is something other than String, a wrapper,
		// BigDecimal or BigInteger; when none is, every field is checked as it stands and nothing
		// is descended into.
		boolean isHave=false;
		for(Field field:fieldArr){
			try {
				Object tempObj=getValueByField(entity,entityClass,field);
				if(tempObj!=null){
					if((!isBaseDataType(tempObj.getClass())) || isListDataType(tempObj.getClass())){
						isHave=true;
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		/**
		 * 所有的字段都不是对象或集合，直接校验本身的字段.
		 */
		if(!isHave){
			for(Field field:fieldArr){
				if(null==field){
					continue;
				}
				Object value=getValueByField(entity,entityClass, field);
				addVerifyValue(field,value,fieldValueList);
			}
			return;
		}
		boolean tempIsBaseDataType;
		for(Field field:fieldArr){
			String tempFieldType=field.getType().getSimpleName();
			Object value=getValueByField(entity,entityClass, field);
			if(value!=null){
				tempIsBaseDataType=false;
				try {
					tempIsBaseDataType=isBaseDataType(value.getClass());
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Lists are recognised by the declared type's simple name, ignoring case; fields
				// declared with any other type go to the branches below.
				if(LIST_TYPE.equalsIgnoreCase(tempFieldType)||ARRAYLIST_TYPE.equalsIgnoreCase(tempFieldType)){
					List<Object> tmpList=(List<Object>)value;
					if(tmpList==null){
						continue;
					}
					int size=tmpList.size();
					// An empty list is recorded with the list itself as its value, which is not
					// null, so an empty list never fails the check.
					if(size==0){
						addVerifyValue(field, value, fieldValueList);
						continue;
					}
					for(int i=0;i< size;i++){
						Object object=tmpList.get(i);
						// Non-null elements are walked with their own runtime class; a null
						// element records the list field with a null value, so a list like [a,
						// null] fails on the list field.
						if(object!=null){
							getAllObjectList(object, object.getClass(), fieldValueList);
						}else{
							addVerifyValue(field, object, fieldValueList);
						}
					}
				}else
				if(!tempIsBaseDataType){
					// The nested object's annotated fields are checked inside that walk; the field
					// holding the object is not itself recorded here.
					getAllObjectList(value, value.getClass(), fieldValueList);
				}else{
					addVerifyValue(field, value, fieldValueList);
				}
			}else{
				// A null value of any type is recorded, so an annotated field that is null,
				// including a list or nested object, is reported.
				addVerifyValue(field, value, fieldValueList);
			}
		}
	}

	private void addVerifyValue(Field field,Object value,List<FieldValue> fieldValueList){
		// Only fields carrying FieldValueNotNull reach the list; all others may be walked but are
		// never reported.
		if(field!=null&&ishasAnnotation(field)){
			FieldValue fieldValue=new FieldValue(field, value);
			fieldValueList.add(fieldValue);
		}
	}

	/**
	 * 判断这个字段是是否有自定义的注解.
	 *
	 * @param field
	 * @return
	 */
	private boolean ishasAnnotation(Field field) {
		boolean hasAnnotation=false;
		if(field!=null){
			hasAnnotation=field.isAnnotationPresent(FieldValueNotNull.class);
		}
		return hasAnnotation;
	}

	private <T> Object getValueByField(T entity,Class<?> entityClass,Field field){
		if(entity==null||field==null){
			return null;
		}
		try {
			field.setAccessible(true);
			// The value comes only from a getter, so a field with no matching getter reads as null
			// and is reported if annotated.
			Method method=hasGetMethod(field,entityClass);
			if(method!=null){
				return method.invoke(entity);
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		// Reflection failures are printed and also give null.
		return null;
	}

	private static boolean isBaseDataType(Class<? extends Object> clazz)throws Exception {
		return (clazz.equals(java.lang.String.class) ||
				clazz.equals(java.lang.Integer.class)||
				clazz.equals(java.lang.Byte.class) ||
				clazz.equals(java.lang.Long.class)||
				clazz.equals(java.lang.Double.class) ||
				clazz.equals(java.lang.Float.class)||
				clazz.equals(java.lang.Short.class) ||
				clazz.equals(BigDecimal.class)||
				clazz.equals(BigInteger.class)||
				clazz.equals(java.lang.Boolean.class)||
				clazz.isPrimitive());
	}

	private static boolean isListDataType(Class<? extends Object> clazz)throws Exception {
		return (clazz.equals(List.class)||clazz.equals(ArrayList.class));
	}

	/**
	 * 对象中是否有get方法.
	 *
	 * @param clazz
	 * @return
	 */
	protected Method hasGetMethod(Field field, Class<? extends Object> clazz) {
		Method result = null;
		// getDeclaredMethods leaves out inherited methods, so a getter defined only in a
		// superclass is not found.
		Method[] methods = clazz.getDeclaredMethods();
		String fieldName = field.getName();
		// For a field named userName the name sought is getUserName; the first declared method
		// with that name is used, whatever its parameters.
		String getMethodName = "get"
				+ fieldName.substring(0, 1).toUpperCase()
				+ fieldName.substring(1);
		for (Method method : methods) {
			if (method.getName().equals(getMethodName)) {
				result = method;
				break;
			}
		}
		return result;
	}

	/**
	 * Pairs a field with the value read for it during the walk; getFiled returns the field.
	 */
	class FieldValue{
		private Field field;
		private Object value;

		public FieldValue() {
		}

		public FieldValue(Field field, Object value) {
			this.field=field;
			this.value=value;
		}

		public Field getFiled() {
			return field;
		}
		public void setFiled(Field filed) {
			this.field = filed;
		}
		public Object getValue() {
			return value;
		}
		public void setValue(Object value) {
			this.value = value;
		}

		@Override
		public String toString() {
			return "FieldValue [filed=" + field.getName() + ", value=" + value + "]";
		}
	}
}
