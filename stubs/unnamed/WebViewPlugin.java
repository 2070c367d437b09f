// Stand-in for the webview plugin's instance manager and generated callback APIs (a library we do not have).
package unnamed;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/** The native objects Dart knows about, by identity. */
final class InstanceRegistry {
   final Set<Object> instances = Collections.newSetFromMap(new IdentityHashMap<>());

   boolean containsInstance(Object instance) {
      return instances.contains(instance);
   }
}

/** What the generated APIs share: the instance registry, the messenger and the codec. */
final class ApiContext {
   final InstanceRegistry instanceManager;
   final Messenger messenger;
   private final ApiCodec codec = new ApiCodec();

   ApiContext(InstanceRegistry instanceManager, Messenger messenger) {
      this.instanceManager = instanceManager;
      this.messenger = messenger;
   }

   ApiCodec codec() {
      return codec;
   }
}

/** The generated APIs' codec; the stand-in messenger passes objects through, so it encodes nothing. */
final class ApiCodec {
}

/** The Dart-facing API of WebViewClient callbacks. */
final class WebViewClientApi {
   final ApiContext registrar;

   WebViewClientApi(ApiContext registrar) {
      this.registrar = registrar;
   }
}

/** A WebViewClient that Dart created, with the API its callbacks go through. */
final class InstanceWebViewClient {
   final WebViewClientApi api;

   InstanceWebViewClient(WebViewClientApi api) {
      this.api = api;
   }
}

/** The Dart-facing API of JavaScript channels. */
final class JavaScriptChannelApi {
   final ApiContext context;

   JavaScriptChannelApi(ApiContext context) {
      this.context = context;
   }
}

/** A JavaScript channel that Dart created; its messages go through api. */
final class ChannelOwner {
   final JavaScriptChannelApi api;

   ChannelOwner(JavaScriptChannelApi api) {
      this.api = api;
   }
}
