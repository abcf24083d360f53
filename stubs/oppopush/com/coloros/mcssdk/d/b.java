// Stand-in for the OPPO push SDK (com.coloros.mcssdk), which no registry serves: b is the push
// callback adapter, every method empty.
package com.coloros.mcssdk.d;

import com.coloros.mcssdk.e.e;

import java.util.List;

public class b implements c {

    @Override
    public void a(int code, String registerId) {
    }

    @Override
    public void a(int code) {
    }

    @Override
    public void a(int code, List<e> aliases) {
    }

    @Override
    public void b(int code, List<e> aliases) {
    }

    @Override
    public void c(int code, List<e> aliases) {
    }

    @Override
    public void d(int code, List<e> tags) {
    }

    @Override
    public void e(int code, List<e> tags) {
    }

    @Override
    public void f(int code, List<e> tags) {
    }

    @Override
    public void a(int code, int status) {
    }

    @Override
    public void b(int code, int status) {
    }

    @Override
    public void b(int code, String result) {
    }
}
