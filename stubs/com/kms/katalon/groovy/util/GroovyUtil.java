// Stand-in for the host's workspace view of project files: IFolder/IFile proxies over java.io.File.
package com.kms.katalon.groovy.util;

import com.kms.katalon.entity.project.ProjectEntity;
import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import org.apache.commons.io.FileUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;

public class GroovyUtil {
    public static IFolder getCustomKeywordLibFolder(ProjectEntity project) {
        File libs = new File(project.getFolderLocation(), "Libs");
        libs.mkdirs();
        return (IFolder) resource(libs, new Path("/" + project.getName() + "/Libs"));
    }

    public static IFile getTempScriptIFile(File scriptFile, ProjectEntity project) {
        File file = scriptFile.getAbsoluteFile();
        IPath relative = Path.fromOSString(file.getPath()).makeRelativeTo(new Path(project.getFolderLocation()));
        return (IFile) resource(file, new Path("/" + project.getName()).append(relative));
    }

    private static IResource resource(File file, IPath fullPath) {
        return (IResource) Proxy.newProxyInstance(GroovyUtil.class.getClassLoader(),
                new Class<?>[] { file.isDirectory() ? IFolder.class : IFile.class }, new Handler(file, fullPath));
    }

    private record Handler(File file, IPath fullPath) implements InvocationHandler {
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws CoreException {
            return switch (method.getName()) {
                case "exists" -> file.exists();
                // refreshLocal is a no-op here; each call reads the disk directly, while an
                // Eclipse resource resyncs its workspace tree.
                case "refreshLocal" -> null;
                // A missing folder yields an empty array here, whereas Eclipse's members() throws
                // CoreException for a resource that does not exist.
                case "members" -> file.listFiles() == null ? new IResource[0] : Arrays.stream(file.listFiles())
                        .sorted().map(c -> resource(c, fullPath.append(c.getName()))).toArray(IResource[]::new);
                case "getName" -> file.getName();
                case "delete" -> delete();
                case "getFullPath" -> fullPath;
                case "getLocation" -> Path.fromOSString(file.getPath());
                case "equals" -> args[0] != null && Proxy.isProxyClass(args[0].getClass())
                        && equals(Proxy.getInvocationHandler(args[0]));
                case "hashCode" -> file.hashCode();
                case "toString" -> (file.isDirectory() ? "F" : "L") + fullPath;
                default -> throw new UnsupportedOperationException("Stand-in IResource: " + method.getName());
            };
        }

        private Object delete() throws CoreException {
            if (!FileUtils.deleteQuietly(file)) {
                throw new CoreException(Status.error("Cannot delete " + file));
            }
            return null;
        }
    }
}
