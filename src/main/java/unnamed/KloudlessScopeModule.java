package unnamed;

import android.content.Context;

import com.mitavik.mobile.kloudless.data.repository.api.KloudlessApiRepository;

import kotlin.jvm.internal.Intrinsics;
import toothpick.config.Module;

public final class KloudlessScopeModule extends Module {

  public KloudlessScopeModule(
      final Context context,
      final KloudlessSettings kloudlessConfigurator,
      final String scope
  ) {
    super();
    Intrinsics.checkParameterIsNotNull(context, "context");
    Intrinsics.checkParameterIsNotNull(kloudlessConfigurator, "kloudlessConfigurator");
    Intrinsics.checkParameterIsNotNull(scope, "scope");
    // The scope is stored on the shared KloudlessScopes object, so the module constructed last
    // sets it.
    KloudlessScopes.INSTANCE.setScopeName(scope);
    // Context and settings are bound to the given instances. The repository and token bindings
    // name implementation classes; the API client is made when first asked for, from the base URL
    // set then.
    bind(Context.class).toInstance(context);
    bind(KloudlessSettings.class).toInstance(kloudlessConfigurator);
    bind(KloudlessStorage.class).singletonInScope();
    bind(KloudlessRepository.class).to(KloudlessRepositoryImpl.class).singletonInScope();
    bind(KloudlessApiRepository.class).toProviderInstance(() -> KloudlessApiFactory.create(context));
    bind(TokenRepository.class).to(TokenApi.class).singletonInScope();
  }
}
