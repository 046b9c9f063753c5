package unnamed;

import android.content.Context;

import com.mitavik.mobile.kloudless.data.repository.api.KloudlessApiRepository;

public final class KloudlessScopeModule extends gJa {

  public KloudlessScopeModule(
      final Context context,
      final KloudlessSettings kloudlessConfigurator,
      final String scope
  ) {
    super();
    txa.byte_(context, "context");
    txa.byte_(kloudlessConfigurator, "kloudlessConfigurator");
    txa.byte_(scope, "scope");
    // The scope is stored on the companion, which is shared, so the module constructed last sets
    // it.
    KloudlessScopeHolder.Companion.setScope(scope);
    // Context and settings are bound to the given instances. The repository and token bindings
    // name implementation classes.
    continue_(Context.class).a(context);
    continue_(KloudlessSettings.class).a(kloudlessConfigurator);
    continue_(KloudlessStorage.class).k();
    continue_(KloudlessRepository.class).package_(KloudlessRepositoryImpl.class).a();
    continue_(KloudlessApiRepository.class).a(KloudlessApiFactory.create(context));
    continue_(TokenRepository.class).package_(TokenApi.class).a();
  }
}
