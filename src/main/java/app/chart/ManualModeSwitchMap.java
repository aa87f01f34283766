package app.chart;

/*package*/class ManualModeSwitchMap
{
}
