<%-- process_view migrates and redirects to the view; nothing is rendered here. --%>
