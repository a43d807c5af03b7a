/*
 * Declares the Dagger component tree Hilt injects from, with SingletonC at the root holding the
 * app-wide modules. Each builder module names one subcomponent and binds its Builder to the
 * matching Hilt builder interface, and whichever component installs that module becomes its
 * parent. The result is SingletonC, then ActivityRetainedC, then ActivityC, then FragmentC, then
 * ViewWithFragmentC, with ViewModelC under ActivityRetainedC, ViewC under ActivityC and ServiceC
 * under SingletonC. The injector and entry-point interfaces each component implements are how
 * Hilt's component managers and the app's classes reach bindings at runtime, and Dagger generates
 * the concrete classes from these abstract declarations.
 */
package com.torritec.assistant;

import androidx.hilt.work.HiltWrapper_WorkerFactoryModule;

import com.torritec.assistant.di.CoroutineModule;
import com.torritec.assistant.di.DatabaseModule;
import com.torritec.assistant.di.MistakeBookModule;
import com.torritec.assistant.di.NetworkModule;
import com.torritec.assistant.di.RepositoryModule;
import com.torritec.assistant.di.WorkerModule;
import com.torritec.assistant.feature.mistakebook.presentation.viewmodel.MistakeEditorViewModel_HiltModules;
import com.torritec.assistant.feature.mistakebook.presentation.viewmodel.MistakeHomeViewModel_HiltModules;
import com.torritec.assistant.feature.mistakebook.presentation.viewmodel.MistakePaperViewModel_HiltModules;
import com.torritec.assistant.feature.mistakebook.presentation.viewmodel.MistakeReviewViewModel_HiltModules;
import com.torritec.assistant.feature.mistakebook.presentation.viewmodel.MistakeSettingsViewModel_HiltModules;
import com.torritec.assistant.feature.mistakebook.presentation.viewmodel.PersonDetailViewModel_HiltModules;
import com.torritec.assistant.presentation.AlarmRingActivity_GeneratedInjector;
import com.torritec.assistant.presentation.MainActivity_GeneratedInjector;
import com.torritec.assistant.presentation.screens.CreateScreenViewModel_HiltModules;
import com.torritec.assistant.presentation.screens.HistoryViewModel_HiltModules;
import com.torritec.assistant.presentation.screens.LocationAlarmViewModel_HiltModules;
import com.torritec.assistant.presentation.screens.LoginViewModel_HiltModules;
import com.torritec.assistant.presentation.screens.ProfileViewModel_HiltModules;
import com.torritec.assistant.presentation.screens.SettingsViewModel_HiltModules;
import com.torritec.assistant.presentation.screens.SplashViewModel_HiltModules;
import com.torritec.assistant.presentation.viewmodel.PaperDetailViewModel_HiltModules;
import com.torritec.assistant.presentation.viewmodel.PaperListViewModel_HiltModules;
import com.torritec.assistant.presentation.viewmodel.PracticeViewModel_HiltModules;
import com.torritec.assistant.presentation.viewmodel.ResultViewModel_HiltModules;
import com.torritec.assistant.worker.GeneratePaperWorker;

import dagger.Binds;
import dagger.Component;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_ActivityModule;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.android.scopes.ActivityRetainedScoped;
import dagger.hilt.android.scopes.ActivityScoped;
import dagger.hilt.android.scopes.FragmentScoped;
import dagger.hilt.android.scopes.ServiceScoped;
import dagger.hilt.android.scopes.ViewModelScoped;
import dagger.hilt.android.scopes.ViewScoped;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import javax.inject.Singleton;

/**
 * Serves only as a namespace: apart from the constructor, every member is a nested module or
 * component type.
 */
public final class TorritecApplication_HiltComponents {
  /**
   * Private so the holder is never instantiated.
   */
  private TorritecApplication_HiltComponents() {
  }

  /**
   * Installed only in SingletonC, so ServiceC is a direct child of the singleton component and can
   * use any app-wide binding.
   */
  @dagger.Module(
      subcomponents =
          TorritecApplication_HiltComponents.ServiceC.class
  )
  interface ServiceCBuilderModule {
    /**
     * Lets the service component manager, reaching it through the entry point on SingletonC, ask
     * for the generic ServiceComponentBuilder and receive ServiceC's own builder.
     */
    @Binds
    ServiceComponentBuilder bind(ServiceC.Builder componentBuilder);
  }

  /**
   * Installed in SingletonC, making ActivityRetainedC the singleton component's child and the root
   * of the per-activity branch.
   */
  @dagger.Module(
      subcomponents =
          TorritecApplication_HiltComponents.ActivityRetainedC.class
  )
  interface ActivityRetainedCBuilderModule {
    /**
     * Reached through the ActivityRetainedComponentBuilderEntryPoint that SingletonC implements;
     * the retained component manager builds one ActivityRetainedC per retained activity scope from
     * it.
     */
    @Binds
    ActivityRetainedComponentBuilder bind(
        ActivityRetainedC.Builder componentBuilder);
  }

  /**
   * Installed in ActivityRetainedC, so each ActivityC sees its parent's retained bindings.
   */
  @dagger.Module(
      subcomponents =
          TorritecApplication_HiltComponents.ActivityC.class
  )
  interface ActivityCBuilderModule {
    /**
     * Exposed through ActivityComponentBuilderEntryPoint on ActivityRetainedC to build the
     * ActivityC that injects both activities.
     */
    @Binds
    ActivityComponentBuilder bind(ActivityC.Builder componentBuilder);
  }

  /**
   * Installed in ActivityRetainedC rather than ActivityC, so ViewModelC sits beside ActivityC and
   * a ViewModel's graph does not depend on one activity instance.
   */
  @dagger.Module(
      subcomponents =
          TorritecApplication_HiltComponents.ViewModelC.class
  )
  interface ViewModelCBuilderModule {
    @Binds
    ViewModelComponentBuilder bind(ViewModelC.Builder componentBuilder);
  }

  /**
   * Installed in ActivityC, making ViewC a child of the activity component.
   */
  @dagger.Module(
      subcomponents =
          TorritecApplication_HiltComponents.ViewC.class
  )
  interface ViewCBuilderModule {
    @Binds
    ViewComponentBuilder bind(ViewC.Builder componentBuilder);
  }

  /**
   * Installed in ActivityC, so each FragmentC inherits its activity's bindings.
   */
  @dagger.Module(
      subcomponents =
          TorritecApplication_HiltComponents.FragmentC.class
  )
  interface FragmentCBuilderModule {
    /**
     * Reached through FragmentComponentBuilderEntryPoint on ActivityC.
     */
    @Binds
    FragmentComponentBuilder bind(FragmentC.Builder componentBuilder);
  }

  /**
   * Installed only in FragmentC, so ViewWithFragmentC hangs below a fragment, not below ViewC.
   */
  @dagger.Module(
      subcomponents =
          TorritecApplication_HiltComponents.ViewWithFragmentC.class
  )
  interface ViewWithFragmentCBuilderModule {
    @Binds
    ViewWithFragmentComponentBuilder bind(
        ViewWithFragmentC.Builder componentBuilder);
  }

  @Component(
      modules = {
          ApplicationContextModule.class,
          CoroutineModule.class,
          DatabaseModule.class,
          HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class,
          HiltWrapper_WorkerFactoryModule.class,
          MistakeBookModule.class,
          NetworkModule.class,
          RepositoryModule.class,
          TorritecApplication_HiltComponents.ActivityRetainedCBuilderModule.class,
          TorritecApplication_HiltComponents.ServiceCBuilderModule.class,
          WorkerModule.class
      }
  )
  @Singleton
  public static abstract class SingletonC implements TorritecApplication_GeneratedInjector,
      GeneratePaperWorker.WorkerEntryPoint, FragmentGetContextFix.FragmentGetContextFixEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
      ServiceComponentManager.ServiceComponentBuilderEntryPoint, SingletonComponent, GeneratedComponent {
  }

  /**
   * Holds each ViewModel's KeyModule while the matching BindsModule sits in ViewModelC; both lists
   * name the same 17 ViewModels, and a ViewModel listed in only one cannot be created through the
   * Hilt factory.
   */
  @Subcomponent(
      modules = {
          HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
          TorritecApplication_HiltComponents.ActivityCBuilderModule.class,
          TorritecApplication_HiltComponents.ViewModelCBuilderModule.class,
          CreateScreenViewModel_HiltModules.KeyModule.class,
          HistoryViewModel_HiltModules.KeyModule.class,
          LocationAlarmViewModel_HiltModules.KeyModule.class,
          LoginViewModel_HiltModules.KeyModule.class,
          MistakeEditorViewModel_HiltModules.KeyModule.class,
          MistakeHomeViewModel_HiltModules.KeyModule.class,
          MistakePaperViewModel_HiltModules.KeyModule.class,
          MistakeReviewViewModel_HiltModules.KeyModule.class,
          MistakeSettingsViewModel_HiltModules.KeyModule.class,
          PaperDetailViewModel_HiltModules.KeyModule.class,
          PaperListViewModel_HiltModules.KeyModule.class,
          PersonDetailViewModel_HiltModules.KeyModule.class,
          PracticeViewModel_HiltModules.KeyModule.class,
          ProfileViewModel_HiltModules.KeyModule.class,
          ResultViewModel_HiltModules.KeyModule.class,
          SettingsViewModel_HiltModules.KeyModule.class,
          SplashViewModel_HiltModules.KeyModule.class
      }
  )
  @ActivityRetainedScoped
  public static abstract class ActivityRetainedC implements ActivityRetainedComponent,
      ActivityComponentManager.ActivityComponentBuilderEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint, GeneratedComponent {
    // Obtained through the binding in ActivityRetainedCBuilderModule.
    @Subcomponent.Builder
    interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  /**
   * The activity modules supply the activity instance and default ViewModel factories; one
   * component type injects both MainActivity and AlarmRingActivity, each through its own inject
   * method.
   */
  @Subcomponent(
      modules = {
          HiltWrapper_ActivityModule.class,
          HiltWrapper_DefaultViewModelFactories_ActivityModule.class,
          TorritecApplication_HiltComponents.ViewCBuilderModule.class,
          TorritecApplication_HiltComponents.FragmentCBuilderModule.class
      }
  )
  @ActivityScoped
  public static abstract class ActivityC implements MainActivity_GeneratedInjector,
      AlarmRingActivity_GeneratedInjector, ActivityComponent, DefaultViewModelFactories.ActivityEntryPoint,
      HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint, FragmentComponentManager.FragmentComponentBuilderEntryPoint,
      ViewComponentManager.ViewComponentBuilderEntryPoint, GeneratedComponent {
    // Built once per activity instance, so @ActivityScoped bindings live as long as that activity.
    @Subcomponent.Builder
    interface Builder extends ActivityComponentBuilder {
    }
  }

  /**
   * Installs only the ViewWithFragmentC builder module; fragments get their ViewModel factory
   * wiring through DefaultViewModelFactories.FragmentEntryPoint.
   */
  @Subcomponent(
      modules = {
          TorritecApplication_HiltComponents.ViewWithFragmentCBuilderModule.class
      }
  )
  @FragmentScoped
  public static abstract class FragmentC implements FragmentComponent, DefaultViewModelFactories.FragmentEntryPoint,
      ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint, GeneratedComponent {
    // Built per fragment through the binding in FragmentCBuilderModule.
    @Subcomponent.Builder
    interface Builder extends FragmentComponentBuilder {
    }
  }

  /**
   * Has no modules of its own, so it exposes only what ActivityC and its ancestors bind.
   */
  @Subcomponent
  @ViewScoped
  public static abstract class ViewC implements ViewComponent, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewComponentBuilder {
    }
  }

  @Subcomponent
  @ViewScoped
  public static abstract class ViewWithFragmentC implements ViewWithFragmentComponent,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }

  /**
   * Each BindsModule contributes its ViewModel to the factory maps read through
   * ViewModelFactoriesEntryPoint, matched to the KeyModule for the same ViewModel in
   * ActivityRetainedC.
   */
  @Subcomponent(
      modules = {
          CreateScreenViewModel_HiltModules.BindsModule.class,
          HiltWrapper_HiltViewModelFactory_ViewModelModule.class,
          HistoryViewModel_HiltModules.BindsModule.class,
          LocationAlarmViewModel_HiltModules.BindsModule.class,
          LoginViewModel_HiltModules.BindsModule.class,
          MistakeEditorViewModel_HiltModules.BindsModule.class,
          MistakeHomeViewModel_HiltModules.BindsModule.class,
          MistakePaperViewModel_HiltModules.BindsModule.class,
          MistakeReviewViewModel_HiltModules.BindsModule.class,
          MistakeSettingsViewModel_HiltModules.BindsModule.class,
          PaperDetailViewModel_HiltModules.BindsModule.class,
          PaperListViewModel_HiltModules.BindsModule.class,
          PersonDetailViewModel_HiltModules.BindsModule.class,
          PracticeViewModel_HiltModules.BindsModule.class,
          ProfileViewModel_HiltModules.BindsModule.class,
          ResultViewModel_HiltModules.BindsModule.class,
          SettingsViewModel_HiltModules.BindsModule.class,
          SplashViewModel_HiltModules.BindsModule.class
      }
  )
  @ViewModelScoped
  public static abstract class ViewModelC implements ViewModelComponent,
      HiltViewModelFactory.ViewModelFactoriesEntryPoint, GeneratedComponent {
    // Hilt's ViewModel factory calls this builder each time it creates a ViewModel, handing over
    // that ViewModel's saved state before building.
    @Subcomponent.Builder
    interface Builder extends ViewModelComponentBuilder {
    }
  }

  /**
   * Has no modules of its own; services see only bindings inherited from SingletonC.
   */
  @Subcomponent
  @ServiceScoped
  public static abstract class ServiceC implements ServiceComponent, GeneratedComponent {
    /**
     * Built per service instance by the service component manager through the binding in
     * ServiceCBuilderModule.
     */
    @Subcomponent.Builder
    interface Builder extends ServiceComponentBuilder {
    }
  }
}
