// Stand-in for the host platform: the start. Loads a data file into the entity store, sets the
// user, calls one service method by name as the host does and prints the result as JSON.
//   ServiceHost [--data FILE] [--user ID] [--save] SERVICE METHOD [ARGS-JSON-ARRAY]
package host;

import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.alibaba.fastjson.util.TypeUtils;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.fi.bcm.ServiceFactoryImpl;

public final class ServiceHost {

    public static void main(String[] args) {
        String data = "example/data.json";
        Long user = null;
        boolean save = false;
        List<String> rest = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            if ("--data".equals(args[i])) {
                data = args[++i];
            } else if ("--user".equals(args[i])) {
                user = Long.valueOf(args[++i]);
            } else if ("--save".equals(args[i])) {
                save = true;
            } else {
                rest.add(args[i]);
            }
        }
        if (rest.size() < 2) {
            System.err.println("usage: ServiceHost [--data FILE] [--user ID] [--save] SERVICE METHOD [ARGS-JSON-ARRAY]");
            System.exit(2);
        }
        try {
            JSONObject root = EntityStore.load(data);
            RequestContext.get().setCurrUserId(user != null ? user : root.getLongValue("user"));
            Object result = call(rest.get(0), rest.get(1), rest.size() > 2 ? JSON.parseArray(rest.get(2)) : new JSONArray());
            System.out.println(JSON.toJSONString(result, SerializerFeature.PrettyFormat,
                    SerializerFeature.WriteDateUseDateFormat, SerializerFeature.DisableCircularReferenceDetect,
                    SerializerFeature.WriteNonStringKeyAsString));
            if (save) {
                EntityStore.save(data);
            }
        } catch (Throwable e) {
            System.err.println(e.getClass().getName() + ": " + e.getMessage());
            System.exit(1);
        }
    }

    /** Converts the JSON arguments to the parameter types of the method of that name and count, and calls it. */
    public static Object call(String service, String methodName, JSONArray args) {
        Object[] params = args.toArray();
        String className = ServiceFactoryImpl.getServiceMap().get(service);
        if (className != null) {
            try {
                for (Method method : Class.forName(className).getMethods()) {
                    if (method.getName().equals(methodName) && method.getParameterCount() == params.length) {
                        Object[] converted = convert(method, args);
                        if (converted != null) {
                            params = converted;
                            break;
                        }
                    }
                }
            } catch (ClassNotFoundException e) {
                // the registry lookup below reports the class that cannot be had
            }
        }
        return DispatchServiceHelper.invokeBizService("fi", "bcm", service, methodName, params);
    }

    private static Object[] convert(Method method, JSONArray args) {
        Object[] converted = new Object[args.size()];
        try {
            for (int i = 0; i < converted.length; i++) {
                converted[i] = cast(args.get(i), method.getGenericParameterTypes()[i]);
            }
        } catch (RuntimeException e) {
            return null;
        }
        return converted;
    }

    /** A JSON object given for a DynamicObject, also inside a List, becomes a row holding its fields. */
    @SuppressWarnings("unchecked")
    private static Object cast(Object arg, Type type) {
        if (type == DynamicObject.class && arg instanceof Map) {
            return EntityStore.full(null, (Map<String, Object>) arg);
        }
        if (type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == List.class
                && ((ParameterizedType) type).getActualTypeArguments()[0] == DynamicObject.class && arg instanceof List) {
            return ((List<?>) arg).stream().map(row -> cast(row, DynamicObject.class)).collect(Collectors.toList());
        }
        return TypeUtils.cast(arg, type, ParserConfig.getGlobalInstance());
    }
}
