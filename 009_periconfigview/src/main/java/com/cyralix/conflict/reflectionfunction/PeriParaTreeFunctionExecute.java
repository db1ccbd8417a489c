package com.cyralix.conflict.reflectionfunction;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import com.cyralix.logging.ide.LogManager;
import com.cyralix.periconfigview.privilege.ReflectionFunc;
import com.cyralix.periconfigview.utils.GeneralPeriConfigUtil;
import com.cyralix.venustool.GlobalVariables;
import com.cyralix.venustool.baseinfo.jtreenode.AbstractJTreeNode;
import com.cyralix.venustool.periconfigbasestruct.GeneralPariParaNodeFunctionStruct;
import com.cyralix.venustool.periconfigbasestruct.GeneralPeriParaNodeFuncParaStruct;

/**
 * Evaluates a parameter's &lt;Function&gt;: reads each argument (RelateFrom "0": a parameter of the tree being
 * edited of the peripheral perix, by default the function's own; other RelateFrom: GeneralPeriConfigUtil.GetVarMacro)
 * and calls the ReflectionFunc method named InterFace with them.
 */
public class PeriParaTreeFunctionExecute {

	/** @return the method's result as a String ("true"/"false" for a check); null when it cannot be called */
	public static Object ReturnFunctionNodeValue(GeneralPariParaNodeFunctionStruct Function) {
		if (Function == null || Function.getInterFace().isEmpty()) {
			return null;
		}
		AbstractJTreeNode owner = Function.getOwnerNode();
		String ownPeri = owner == null ? "" : ((AbstractJTreeNode) owner.getRoot()).getName();
		List<String> args = new ArrayList<String>();
		for (GeneralPeriParaNodeFuncParaStruct para : Function.ParamNodeList) {
			String peri = para.getNodeAttributesInfo("perix");
			if (peri.isEmpty()) {
				peri = ownPeri;
			}
			String node = para.getNodeAttributesInfo("Node");
			if (node.isEmpty()) {
				node = para.getNodeAttributesInfo("Control");
			}
			String parent = para.getNodeAttributesInfo("ParentNode");
			String relateFrom = para.getNodeAttributesInfo("RelateFrom");
			String value;
			if (relateFrom.isEmpty() || relateFrom.equals("0")) {
				AbstractJTreeNode tree = GlobalVariables.getInstance().PeriParaTreeObj.get(peri);
				value = tree == null ? "" : GeneralPeriConfigUtil.getInstance().GetVarMacrofromPeriConfig(parent, node, tree, false);
			} else {
				value = GeneralPeriConfigUtil.getInstance().GetVarMacro(relateFrom, peri, parent, node);
			}
			args.add(value == null ? "" : value);
		}
		try {
			Object result = invoke(new ReflectionFunc(), Function.getInterFace(), args);
			return result == null ? null : String.valueOf(result);
		} catch (Exception e) {
			LogManager.getInstance().logThrowable("Function " + Function.getInterFace(), e);
			return null;
		}
	}

	/** Calls the method with as many String parameters as there are arguments, else its String... form. */
	private static Object invoke(ReflectionFunc target, String name, List<String> args) throws Exception {
		Method varargs = null;
		for (Method method : ReflectionFunc.class.getMethods()) {
			if (!method.getName().equals(name)) {
				continue;
			}
			Class<?>[] types = method.getParameterTypes();
			if (method.isVarArgs() && types.length == 1 && types[0] == String[].class) {
				varargs = method;
			} else if (types.length == args.size()) {
				return method.invoke(target, args.toArray());
			}
		}
		if (varargs == null) {
			throw new NoSuchMethodException(name + " with " + args.size() + " arguments");
		}
		return varargs.invoke(target, (Object) args.toArray(new String[0]));
	}
}
