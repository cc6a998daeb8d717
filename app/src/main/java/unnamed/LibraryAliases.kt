package unnamed

// Kotlin names the app uses for the real library classes (Java files import the real ones).
typealias ApiObservable<T> = rx.Observable<T>
typealias ActionCallback<T> = rx.functions.Action1<T>
typealias RxSchedulers = rx.android.schedulers.AndroidSchedulers
typealias JsonKey = com.google.gson.annotations.SerializedName
typealias ViewIds = com.telbenex.main.R.id
