// Stand-in for the webdp platform: bean copies.
package hu.pridatra.webdp.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public final class BeanUtils {

    private BeanUtils() {
    }

    /** A deep copy of a serializable bean, made by serializing and reading it back. */
    @SuppressWarnings("unchecked")
    public static <T> T deepCloneBean(T bean) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(bean);
        } catch (Exception e) {
            throw new BaseException(e);
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            return (T) in.readObject();
        } catch (Exception e) {
            throw new BaseException(e);
        }
    }
}
