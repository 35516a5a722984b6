/*
 * Collects static mocks so a test can release them together: clear closes each one and empties the
 * list, after which those classes can be statically mocked again on that thread.
 */
package kd.ebg.aqap.common.utils.junit;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

import org.mockito.MockedStatic;

public class MockShield {

    private CopyOnWriteArrayList<MockedStatic> bucket = new CopyOnWriteArrayList<>();

    public void add(MockedStatic ms) {
        bucket.add(ms);
    }

    public void addAll(Collection<? extends MockedStatic> collection){
        bucket.addAll(collection);
    }

    public void delete(String index) {
        bucket.remove(index);
    }

    public void clear() {
        for (MockedStatic ms : bucket) {
            ms.close();
        }
        bucket.clear();
    }

}
