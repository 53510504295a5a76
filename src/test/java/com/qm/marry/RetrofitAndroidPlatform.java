package com.qm.marry;

/**
 * Test helper. Retrofit 2.9.0 (like OkHttp 3.14.9) picks its Platform once, from java.vm.name == "Dalvik".
 * Under Robolectric the name is the host JVM's, so Retrofit would take its plain-JVM platform and deliver
 * Call.enqueue callbacks on OkHttp's thread instead of the main thread as on a phone. The JVM ignores
 * -Djava.vm.name, so: pin OkHttp's choice first (keeps its JVM/Conscrypt platform), let retrofit2.Platform
 * initialise while the property says Dalvik, then put the name back. Once per sandbox class loader,
 * before the app builds its first Retrofit; no app change.
 */
final class RetrofitAndroidPlatform {
    private RetrofitAndroidPlatform() {
    }

    static synchronized void install() throws Exception {
        okhttp3.internal.platform.Platform.get();
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, RetrofitAndroidPlatform.class.getClassLoader());
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }
}
