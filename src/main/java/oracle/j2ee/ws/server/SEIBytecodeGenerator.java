/*
 * Uses ASM to generate the class file bytes of a public interface that carries a runtime-visible
 * javax.jws.WebService annotation and has one abstract method per given reflective method.
 * generateSEI writes the class header and superinterfaces, then processMethod adds each method's
 * signature and declared exceptions.
 */
package oracle.j2ee.ws.server;

import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Type;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import oracle.j2ee.ws.common.metadata.AnnotationHelper;

public class SEIBytecodeGenerator {
	public byte[] generateSEI (String name, Method[] methods, Class[] ext) {
		// Call the ASM visitor
		ClassWriter cw = new ClassWriter(0); //0 no flags
		String seiClassName = createFullByteCodeName(name);
		List<String> extArray = null;
		if (ext != null) {
			extArray = new ArrayList<String>();
			for (Class c : ext) {
				extArray.add(Type.getInternalName(c));
			}
		}
		// A null ext leaves interfaces null, so the interface extends nothing, and an empty ext
		// yields an empty array with the same effect.
		String[] interfaces = null;
		if (extArray != null) {
			interfaces = extArray.toArray(new String[0]);
		}
		cw.visitAnnotation("Ljavax/jws/WebService;", true);
		// class file version 49 (Java 5); access: abstract public interface
		cw.visit(49, 1537, seiClassName, null, "java/lang/Object", interfaces);
		for (Method method : methods) {
			processMethod(method, cw);
		}
		cw.visitEnd();	
		return cw.toByteArray();
	}
	private void processMethod(Method method, ClassWriter cw) {
		String methodName = method.getName();
		if (method.getDeclaringClass().getName().equals(Object.class.getName())) {
			//this is to skip "equals", "hashcode", "toString" and other methods implemented by Object. 
			return;
		}
		Class[] ex = method.getExceptionTypes();
		ArrayList<String> exList = new ArrayList<String>();
		if (ex != null && ex.length != 0) {
			for (Class c : ex) {
				exList.add(Type.getInternalName(c));
			}
		}
		// For example, String echo(int) gives (I)Ljava/lang/String;.
		String descriptor = Type.getMethodDescriptor(method);
		// access: abstract public
		cw.visitMethod(1025, methodName, descriptor, null, exList.toArray(new String[0]));

	}
	private String getSimpleClassName(String name) {
		return AnnotationHelper.getSimpleClassName(name);
	}
	private String createFullByteCodeName(String name) {
		// Turns a binary name such as a.b.Sei into the internal form a/b/Sei that ASM expects.
		return name.replace('.' , '/');
	}
}
