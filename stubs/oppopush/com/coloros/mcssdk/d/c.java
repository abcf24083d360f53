// Stand-in for the OPPO push SDK (com.coloros.mcssdk), which no registry serves, under the short
// names the app calls: c is the push callback. a(int,String) register, a(int) unregister,
// a/b/c(int,List) get/set/unset aliases, d/e/f(int,List) set/unset/get tags, a(int,int) push
// status, b(int,int) notification status, b(int,String) set push time.
package com.coloros.mcssdk.d;

import com.coloros.mcssdk.e.e;

import java.util.List;

public interface c {

    void a(int code, String registerId);

    void a(int code);

    void a(int code, List<e> aliases);

    void b(int code, List<e> aliases);

    void c(int code, List<e> aliases);

    void d(int code, List<e> tags);

    void e(int code, List<e> tags);

    void f(int code, List<e> tags);

    void a(int code, int status);

    void b(int code, int status);

    void b(int code, String result);
}
