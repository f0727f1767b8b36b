package app.base;

import app.core.BaseComponent;
import app.core.Component;
import app.util.AppUtils;

public abstract class BaseActivity extends BaseComponent implements Component {
    private BaseActivity() {
    }

    /**
     * The AppUtils argument is accepted but neither stored nor used here.
     */
    public BaseActivity(AppUtils appUtils) {
    }
}
